/* Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry here serves: a plain player on android.media.MediaPlayer with a start button, a progress bar, double tap and drag to seek; only the members the app uses. */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    // Set by touchSurfaceMoveFullLogic: what the running drag changes
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String url;
    private String title;
    private int currentState = CURRENT_STATE_NORMAL;
    private VideoAllCallBack callBack;
    private TextView startButton;
    private TextView titleTv;
    private ProgressBar progressBar;
    private GestureDetector gestureDetector;
    private float downX;
    private float downY;
    private boolean moved;
    private int downPosition;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && currentState == CURRENT_STATE_PLAYING && progressBar != null) {
                int duration = mediaPlayer.getDuration();
                progressBar.setProgress(duration > 0 ? (int) (mediaPlayer.getCurrentPosition() * 100L / duration) : 0);
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * The fullFlag argument is ignored here, whereas GSYVideoPlayer uses this constructor for the
     * player instance it creates for full screen.
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // 0: the built-in controls; a layout given by a subclass is looked up by the library's ids
    public int getLayoutId() {
        return 0;
    }

    private void init(Context context) {
        setBackgroundColor(0xFF000000);
        ViewGroup surfaceContainer = this;
        if (getLayoutId() != 0) {
            View root = LayoutInflater.from(context).inflate(getLayoutId(), this, true);
            ViewGroup container = root.findViewById(id("surface_container"));
            if (container != null) {
                surfaceContainer = container;
            }
            startButton = root.findViewById(id("start"));
            titleTv = root.findViewById(id("title"));
            progressBar = root.findViewById(id("bottom_progressbar"));
        }
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        surfaceContainer.addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (startButton == null) {
            startButton = new TextView(context);
            startButton.setTextColor(0xFFFFFFFF);
            startButton.setTextSize(18);
            startButton.setPadding(24, 12, 24, 12);
            addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (titleTv == null) {
            titleTv = new TextView(context);
            titleTv.setTextColor(0xFFFFFFFF);
            addView(titleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        if (progressBar == null) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, 8, Gravity.BOTTOM));
        }
        progressBar.setMax(100);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStart();
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp();
                return true;
            }
        });
        updateStartButton();
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    /**
     * The cacheWithPlay argument is ignored, so the URL is always played straight from its source,
     * whereas in GSYVideoPlayer a true value caches the video while it plays.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        releasePlayer();
        this.url = url;
        this.title = title;
        titleTv.setText(title == null ? "" : title);
        currentState = CURRENT_STATE_NORMAL;
        progressBar.setProgress(0);
        updateStartButton();
        return true;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public void startPlayLogic() {
        if (url == null) {
            return;
        }
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
        } catch (Exception e) {
            currentState = CURRENT_STATE_ERROR;
            updateStartButton();
            return;
        }
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                setState(CURRENT_STATE_PLAYING);
                if (callBack != null) {
                    callBack.onPrepared(url, title);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(CURRENT_STATE_AUTO_COMPLETE);
                progressBar.setProgress(100);
                if (callBack != null) {
                    callBack.onAutoComplete(url, title);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(CURRENT_STATE_ERROR);
                return true;
            }
        });
        setState(CURRENT_STATE_PREPAREING);
        mediaPlayer.prepareAsync();
    }

    private void clickStart() {
        if (currentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (currentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
            if (callBack != null) {
                callBack.onClickResume(url, title);
            }
        } else if (currentState != CURRENT_STATE_PREPAREING) {
            startPlayLogic();
        }
    }

    public void onVideoPause() {
        if (mediaPlayer != null && currentState == CURRENT_STATE_PLAYING) {
            mediaPlayer.pause();
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mediaPlayer != null && currentState == CURRENT_STATE_PAUSE) {
            mediaPlayer.start();
            setState(CURRENT_STATE_PLAYING);
        }
    }

    public void release() {
        releasePlayer();
        setState(CURRENT_STATE_NORMAL);
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getCurrentPositionWhenPlaying() {
        if (mediaPlayer == null || (currentState != CURRENT_STATE_PLAYING && currentState != CURRENT_STATE_PAUSE)) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    // Double tap: pause or resume
    protected void touchDoubleUp() {
        if (currentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (currentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        }
    }

    // A drag across seeks, up and down on the right changes volume, on the left brightness
    protected void touchSurfaceMoveFullLogic(float deltaX, float deltaY) {
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            mChangePosition = true;
        } else if (downX > getWidth() / 2f) {
            mChangeVolume = true;
        } else {
            mBrightness = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                mChangePosition = mChangeVolume = mBrightness = false;
                downPosition = getCurrentPositionWhenPlaying();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!moved && (Math.abs(dx) > 40 || Math.abs(dy) > 40)) {
                    moved = true;
                    touchSurfaceMoveFullLogic(Math.abs(dx), Math.abs(dy));
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a horizontal drag has an effect here, as one seek when the finger lifts. A
                // volume or brightness drag just sets its flag and changes nothing, unlike
                // GSYVideoPlayer, which adjusts volume and brightness while the finger moves.
                if (moved && mChangePosition && mediaPlayer != null && getWidth() > 0) {
                    int duration = mediaPlayer.getDuration();
                    int target = downPosition + (int) ((event.getX() - downX) / getWidth() * duration);
                    mediaPlayer.seekTo(Math.max(0, Math.min(duration, target)));
                }
                break;
        }
        return true;
    }

    private void setState(int state) {
        currentState = state;
        updateStartButton();
        handler.removeCallbacks(progressRunnable);
        if (state == CURRENT_STATE_PLAYING) {
            handler.post(progressRunnable);
        }
    }

    private void updateStartButton() {
        startButton.setText(currentState == CURRENT_STATE_PLAYING ? "Pause" : "Play");
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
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
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
