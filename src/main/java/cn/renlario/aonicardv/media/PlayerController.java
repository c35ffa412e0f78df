/*
 * Builds a full-size overlay in code: a thumbnail image, a top row with back and title, a centred
 * play button, and a bottom row with time text, seek bar and full-screen button. User taps go to
 * the video view (play, pause, seek) or to optional listeners (full screen, back, play click). The
 * video view calls back in through onPlayStateChanged, updateProgress and setFullScreen. The
 * thumbnail stays until the first playing state, and back shows only in full screen.
 */
package cn.renlario.aonicardv.media;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Locale;

import cn.renlario.aonicardv.R;

/**
 * Controls laid over MediaPlayerVideoView: title and back (in full screen), a thumbnail until
 * playing starts, play/pause, a seek bar with times and the full-screen button. The view it
 * controls is set by MediaPlayerVideoView.setMediaController.
 */
public class PlayerController extends FrameLayout {
    // Play status handed to OnPlayStatusListener
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_PAUSE = 2;

    public interface OnFullScreenClickListener {
        void onFullScreenClick();
    }

    public interface OnVideoBackListener {
        void back();
    }

    public interface OnPlayStatusListener {
        void onPlayStatus(int status);
    }

    public interface OnPlayClickListener {
        // Called before playing starts from the play button
        boolean onPlayClick();
    }

    private MediaPlayerVideoView videoView;
    private ImageView thumbnailIv;
    private TextView titleTv;
    private TextView backTv;
    TextView playTv;
    private TextView timeTv;
    private SeekBar seekBar;
    private TextView fullScreenTv;
    private OnFullScreenClickListener onFullScreenClickListener;
    private OnVideoBackListener onVideoBackListener;
    private OnPlayStatusListener onPlayStatusListener;
    private OnPlayClickListener onPlayClickListener;

    /**
     * Everything is built in code with no layout file, so the order of the addView calls sets the
     * drawing order.
     */
    public PlayerController(Context context) {
        super(context);
        thumbnailIv = new ImageView(context);
        thumbnailIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail is added first, so the rows and the play button added after it are drawn
        // on top of it.
        addView(thumbnailIv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        backTv = text(context, context.getString(R.string.player_back));
        titleTv = text(context, "");
        top.addView(backTv);
        top.addView(titleTv);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        playTv = text(context, context.getString(R.string.player_play));
        playTv.setId(R.id.player_play);
        addView(playTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        timeTv = text(context, "00:00/00:00");
        seekBar = new SeekBar(context);
        fullScreenTv = text(context, context.getString(R.string.player_full_screen));
        bottom.addView(timeTv);
        // Zero width with weight 1 lets the seek bar fill whatever space the time text and the
        // full-screen button leave.
        bottom.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(fullScreenTv);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Back starts hidden; only setFullScreen(true) shows it.
        backTv.setVisibility(GONE);

        playTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setMediaController do nothing.
                if (videoView == null) {
                    return;
                }
                // The play state comes from the video view, not from the button text.
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    if (onPlayClickListener != null) {
                        // The listener's boolean result is ignored, and playback starts either
                        // way.
                        onPlayClickListener.onPlayClick();
                    }
                    videoView.start();
                }
            }
        });
        fullScreenTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full screen itself is left to the listener; this class only shows the back
                // button when setFullScreen is called.
                if (onFullScreenClickListener != null) {
                    onFullScreenClickListener.onFullScreenClick();
                }
            }
        });
        backTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onVideoBackListener != null) {
                    onVideoBackListener.back();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek. updateProgress also sets the progress, and seeking on
                // those calls would jump playback back to where it already is.
                if (fromUser && videoView != null) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /**
     * Shared style for every label: white text with fixed pixel padding.
     */
    private static TextView text(Context context, String s) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(16, 8, 16, 8);
        return tv;
    }

    /**
     * Package-private, so only MediaPlayerVideoView.setMediaController links the two.
     */
    void setVideoView(MediaPlayerVideoView videoView) {
        this.videoView = videoView;
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    // Shows the video's first frame until it plays
    public void setThumbnail(String videoPath) {
        thumbnailIv.setVisibility(VISIBLE);
        // Glide decodes a frame from the local video path, so the thumbnail shows before the
        // player is prepared.
        Glide.with(getContext()).load(videoPath).into(thumbnailIv);
    }

    // Called by the video view when it plays, pauses or stops
    void onPlayStateChanged(boolean playing) {
        // The thumbnail is hidden only on playing; a pause or stop leaves it hidden.
        if (playing) {
            thumbnailIv.setVisibility(GONE);
        }
        // The button text always names the action a tap will take: pause while playing, play
        // otherwise.
        playTv.setText(playing ? R.string.player_pause : R.string.player_play);
        if (onPlayStatusListener != null) {
            onPlayStatusListener.onPlayStatus(playing ? STATUS_PLAYING : STATUS_PAUSE);
        }
    }

    void setFullScreen(boolean fullScreen) {
        // Called by the video view on entering and leaving full screen.
        backTv.setVisibility(fullScreen ? VISIBLE : GONE);
    }

    // Position and length in ms
    void updateProgress(int position, int duration) {
        // The max follows the duration on every update, clamped at zero so a negative duration
        // never becomes the seek bar's max.
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress(position);
        timeTv.setText(format(position) + "/" + format(duration));
    }

    private static String format(int ms) {
        int s = Math.max(ms, 0) / 1000;
        // Converts whole seconds to mm:ss without capping minutes at 59. For example, 65000 ms
        // gives 01:05, 3725000 ms gives 62:05, and negatives show 00:00.
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * Each listener is a single slot: setting one replaces the previous one, and null clears it.
     */
    public void setOnFullScreenClickListener(OnFullScreenClickListener listener) {
        this.onFullScreenClickListener = listener;
    }

    public void setOnVideoBackListener(OnVideoBackListener listener) {
        this.onVideoBackListener = listener;
    }

    public void setOnPlayStatusListener(OnPlayStatusListener listener) {
        this.onPlayStatusListener = listener;
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.onPlayClickListener = listener;
    }
}
