/*
 * Wraps an android.media.MediaPlayer that draws onto a TextureView child, with an optional
 * PlayerController and buffering view stacked on top. setDataSource only stores a path; start
 * creates the player on first use and prepares it asynchronously, and the playWhenPrepared flag
 * holds a start request until onPrepared fires. Each play-state change goes through onPlaying,
 * which tells the controller and restarts a main-thread runnable that pushes the position to it
 * every 500 ms while playing. The Surface is tracked apart from the player and attached by
 * whichever of the two appears second. fullScreen and exitFullScreen move this view between its
 * original parent and the Activity's content root.
 */
package cn.renlario.aonicardv.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.renlario.aonicardv.util.LogUtil;

/**
 * Plays one local file with android.media.MediaPlayer on a TextureView, with a PlayerController
 * on top. The player is made on start and dropped by releasePlayer; full screen moves this view
 * over the whole window in landscape.
 */
public class MediaPlayerVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "MediaPlayerVideoView";
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String dataSource;
    /**
     * True only between onPrepared and the next releasePlayer or openPlayer; every call that needs
     * a prepared player checks it first.
     */
    private boolean prepared;
    /**
     * Remembers a start request made before preparation finished; onPrepared consumes it, and
     * pause and releasePlayer clear it.
     */
    private boolean playWhenPrepared;
    private PlayerController controller;
    private View bufferingIndicator;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    /**
     * Set by onPause only when the video was playing, so onResume restarts what the lifecycle
     * paused and not what the user paused.
     */
    private boolean pausedByLifecycle;
    /**
     * normalParent, normalIndex and normalParams are the original parent, child index and layout
     * params saved by fullScreen; a non-null normalParent means full screen is active.
     */
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 500 ms only while isPlaying is true. After a pause or completion it
     * runs once more, showing the final position, and then stops.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (controller != null && mediaPlayer != null && prepared) {
                controller.updateProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
            if (isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public MediaPlayerVideoView(Context context) {
        this(context, null);
    }

    public MediaPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // The TextureView is added first, so the controller and buffering indicator added later
        // are drawn above the video.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setMediaController(PlayerController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        controller.setVideoView(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public PlayerController getMediaController() {
        return controller;
    }

    public void setMediaBufferingIndicator(View indicator, LayoutParams params) {
        bufferingIndicator = indicator;
        addView(indicator, params);
        indicator.setVisibility(GONE);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    // Sets the file to play; nothing is opened until start
    public void setDataSource(String path) {
        dataSource = path;
    }

    public void start() {
        if (dataSource == null) {
            return;
        }
        // On the first start, openPlayer creates and prepares the player, and playback begins in
        // onPrepared. For example, setDataSource followed by two starts before preparing ends
        // leaves one player and one pending start.
        if (mediaPlayer == null) {
            openPlayer();
            playWhenPrepared = true;
            return;
        }
        if (!prepared) {
            playWhenPrepared = true;
            return;
        }
        mediaPlayer.start();
        onPlaying(true);
    }

    public void pause() {
        // Clearing the pending start first means a pause during preparation keeps playback from
        // beginning in onPrepared.
        playWhenPrepared = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            onPlaying(false);
        }
    }

    public void seekTo(int ms) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(ms);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    // ms played of the current file, 0 when nothing is open
    public int getCurrentPosition() {
        if (mediaPlayer == null || !prepared) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    private void openPlayer() {
        prepared = false;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(dataSource);
        } catch (Exception e) {
            // A bad path or an unreadable file releases the half-made player and leaves
            // mediaPlayer null, so a later start tries again.
            LogUtil.e(TAG, "can't open " + dataSource + ": " + e);
            releasePlayer();
            return;
        }
        // If the texture isn't ready yet, onSurfaceTextureAvailable attaches the surface later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                showBuffering(false);
                if (playWhenPrepared) {
                    playWhenPrepared = false;
                    mp.start();
                    onPlaying(true);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlaying(false);
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.e(TAG, "error " + what + "/" + extra);
                showBuffering(false);
                onPlaying(false);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        showBuffering(true);
        mediaPlayer.prepareAsync();
    }

    private void onPlaying(boolean playing) {
        if (controller != null) {
            controller.onPlayStateChanged(playing);
        }
        // Removing before posting keeps a single progress loop even when play states change
        // quickly.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? VISIBLE : GONE);
        }
    }

    // Drops the player; the data source stays for the next start
    public void releasePlayer() {
        handler.removeCallbacks(progressRunnable);
        playWhenPrepared = false;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        showBuffering(false);
        // Tells the controller directly rather than through onPlaying, so no progress update is
        // posted for a released player.
        if (controller != null) {
            controller.onPlayStateChanged(false);
        }
    }

    public void onPause() {
        pausedByLifecycle = isPlaying();
        pause();
    }

    public void onResume() {
        if (pausedByLifecycle) {
            pausedByLifecycle = false;
            start();
        }
    }

    // Landscape, this view over the whole window
    public void fullScreen() {
        // Returns early when already in full screen (normalParent set) or when the context isn't
        // an Activity, since the window and content root come from the Activity.
        if (normalParent != null || !(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getContext();
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalParent.removeView(this);
        // android.R.id.content is the root of the Activity's layout; adding this view last places
        // it over every other child.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (controller != null) {
            controller.setFullScreen(true);
        }
    }

    public void exitFullScreen() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getContext();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The view is moved back only when fullScreen moved it, but the orientation and the
        // fullscreen flag are reset either way.
        if (normalParent != null) {
            ((ViewGroup) getParent()).removeView(this);
            normalParent.addView(this, normalIndex, normalParams);
            normalParent = null;
        }
        if (controller != null) {
            controller.setFullScreen(false);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture; the player is detached
        // first so it stops drawing into it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
