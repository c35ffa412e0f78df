/*
 * Shows two RTSP camera streams in one layout: a full-size TextureView and a second one at half
 * the default size, each fed by a HiCamPlayer that decodes into a Surface wrapped around that
 * view's SurfaceTexture. setDataSource stores port-normalized URLs and wires the surface
 * listeners; when a texture becomes available its listener posts a connect message, and MsgHandler
 * then creates, prepares and starts the matching player. Connect messages reschedule themselves
 * every second, and player callbacks post extra retries, so playback restarts after errors or
 * stops. Clicking the small view swaps the two URLs and restarts both players. The two players are
 * static, and each create, reset and release runs while holding the view's monitor.
 */
package com.selnelor.camplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.util.SpUtils;
import cn.renlario.aonicardv.util.StringUtils;
import cn.renlario.aonicardv.widget.VideoDirectLineView;
import cn.renlario.httpcontrolutil.CarControl;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;

public class TextureViewRtspView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "TextureViewRtspView";
    /**
     * Set to true by each setDataSource call.
     */
    public boolean isRun = false;
    /**
     * Minimum gap in milliseconds between two accepted clicks on the small view.
     */
    public static final long TIME_INTERVAL = 800;
    /**
     * True once initSmallView has run; from then on setDataSource restarts the small stream by
     * message instead of re-wiring the view.
     */
    private boolean addSmall = false;
    private boolean addNormal = false;
    /**
     * Wraps the full-size view's SurfaceTexture; created when the texture becomes available and
     * released when it is destroyed.
     */
    private Surface normalSurface;
    private Surface smallSurface;
    private String defaultsmallUrl = null, defaultnormalUrl = null;
    private String normalPlayUrl = null;
    private String smallPlayUrl = null;
    private RelativeLayout mLayoutRoot;
    private ImageView loadingIv;
    private RelativeLayout small_rl, normal_rl;
    private VideoDirectLineView lineVdlv;
    /**
     * Drives the full-size player from the TextureView lifecycle: an available texture starts a
     * connect attempt, and a destroyed texture tears the player down.
     */
    private TextureView.SurfaceTextureListener normalSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            normalSurface = new Surface(surface);
            Log.d(TAG, "normal_holder surfaceCreated ");
            // Shows the loading spinner until AhNormalPlayerListener reports the play state and
            // posts MSG_HIDE_LOADING.
            handler.sendEmptyMessage(MSG_SHOW_LOADING);
            // Set before posting the connect message, because initAndStartNormalPlayer returns at
            // once while this flag is false.
            bNormalSurfaceOK = true;
            if (normalPlayer == null || !normalPlayer.isPlaying()) {
                Log.d(TAG, "MSG_PLAYER_CONNECT");
                handler.sendEmptyMessage(MSG_NORMAL_PLAYER_CONNECT);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Cleared first so that pending connect messages and player error callbacks stop
            // acting on a surface that is going away.
            bNormalSurfaceOK = false;
            Log.d(TAG, "normal_holder:surfaceDestroyed");
            // The player is torn down before the Surface it renders into is released, so it never
            // draws into a released Surface.
            destroyNormalPlayer();
            normalSurface.release();
            // Returning true tells TextureView to release the SurfaceTexture itself, and no
            // further frames are expected on it.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    /**
     * Same lifecycle as the full-size listener, but for the small view; it does not post the
     * loading spinner.
     */
    private TextureView.SurfaceTextureListener smallSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            smallSurface = new Surface(surface);
            Log.d(TAG, "small_holder:surfaceCreated");
            bSmallSurfaceOK = true;
            if (smallPlayer == null || !smallPlayer.isPlaying()) {
                Log.d(TAG, "MSG_PLAYER_CONNECT");
                handler.sendEmptyMessage(MSG_SMALL_PLAYER_CONNECT);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            bSmallSurfaceOK = false;
            Log.d(TAG, "small_holder:surfaceDestroyed");
            destroySmallPlayer();
            smallSurface.release();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    private long mLastClickTime = 0;
    private Context mContext;
    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the view; all connect, refresh and switch work runs on that thread.
     */
    private final MsgHandler handler = new MsgHandler(this);
    /**
     * Volatile because the player callbacks read these flags, while the surface callbacks write
     * them.
     */
    private volatile boolean bSmallSurfaceOK = false;
    private volatile boolean bNormalSurfaceOK = false;
    /**
     * Static, so every instance of this view shares the same two players; access is guarded by
     * synchronized(this) in the create and destroy paths.
     */
    private static volatile HiCamPlayer smallPlayer;
    private static volatile HiCamPlayer normalPlayer;
    /**
     * Set true only when a start attempt finds the player already playing, and cleared on a player
     * error or an accepted click; onClick requires both flags to be true.
     */
    private boolean bSmallPlaying = false;
    private boolean bNormalPlaying = false;

    /**
     * Message codes handled by MsgHandler; values 100 to 108 separate the small stream, the
     * full-size stream and the loading overlay.
     */
    private final int MSG_SMALL_PLAYER_CONNECT = 100;
    private final int MSG_SMALL_REFRESH_SENSOR_ID = 101;

    private final int MSG_NORMAL_PLAYER_CONNECT = 102;
    private final int MSG_NORMAL_REFRESH_SENSOR_ID = 103;

    private final int MSG_SHOW_LOADING = 104;
    private final int MSG_HIDE_LOADING = 105;
    private final int MSG_BLACK_SURFACE = 106;

    private final int MSG_CLICK_SWITCH = 108;
    //preference loaded
    private final int MSG_PREFERENCE_LOADED = 7;
    //destroy player finished.
    private final int MSG_DESTROY_PLAYER = 14;
    private int defaultwidth;
    private int defaultHeight;

    /**
     * Static so the native libraries are loaded once per process, not once per view.
     */
    private static boolean sLoaded = false;

    private TextureView small_tv, normal_tv;


    /**
     * Used when the view is inflated from XML: it loads the native decoders before any player can
     * be created, then inflates the child views.
     */
    public TextureViewRtspView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadLibs();
        mContext = context;
        initView(context);
    }

    /**
     * Skips library loading and view inflation, so the child view fields stay null on this path.
     */
    public TextureViewRtspView(Context context) {
        super(context);
    }

    /**
     * Loads the libraries in a fixed order, with ffmpeg and the C++ runtime first, so that the
     * player library loaded afterwards can resolve symbols from them. Below Lollipop (API 21) the
     * ffmpeg-based player library is loaded; otherwise the MediaCodec-based one is.
     */
    private static boolean loadLibs() {
        if (sLoaded) {
            return true;
        }
        final int sdk = Build.VERSION.SDK_INT;
        Log.d(TAG, "phone_type:" + Build.MODEL);

        System.loadLibrary("ffmpeg");
        System.loadLibrary("c++_shared");

        if (sdk < Build.VERSION_CODES.LOLLIPOP) {
            System.loadLibrary("hi_camplayer_ffmpeg");
        } else {
            System.loadLibrary("hi_camplayer_mediacodec");
        }

        sLoaded = true;
        return true;
    }

    // Inserts the default port 554 after the host when the URL has no explicit port.
    private String addDefaultPort(String url) {
        // Empty or null input yields null, which setDataSource treats as "no stream".
        if (StringUtils.isEmptyOrNull(url)) {
            return null;
        }

        URI uri;
        try {
            uri = new URI(url.trim());
            // A URI with no explicit port reports -1, so only such URLs are rewritten.
            if (uri.getPort() < 0) {
                URI urinew = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), null, null, null);

                url = urinew.toString() + ":554" + url.replace(urinew.toString(), "");
            }
        } catch (URISyntaxException e) {
            // On a syntax error the URL is returned unchanged apart from trimming.
            e.printStackTrace();
        }
        return url.trim();
    }

    /**
     * Resets and releases the small player, then clears the static reference under the view's
     * monitor so that initAndStartSmallPlayer cannot run at the same time. Pending small refresh
     * and connect messages are dropped so a queued attempt does not recreate the player at once.
     */
    private void destroySmallPlayer() {
        synchronized (this) {
            if (smallPlayer != null) {
                Log.d(TAG, "Destroy Player ---");
                smallPlayer.reset();
                smallPlayer.release();
                smallPlayer = null;
                Log.d(TAG, "Destroy Player FINISH");
                handler.removeMessages(MSG_SMALL_REFRESH_SENSOR_ID);
                handler.removeMessages(MSG_SMALL_PLAYER_CONNECT);
            }
        }
    }

    /**
     * Counterpart of destroySmallPlayer for the full-size player and its messages.
     */
    private void destroyNormalPlayer() {
        synchronized (this) {
            if (normalPlayer != null) {
                Log.d(TAG, "Destroy normalPlayer ---");
                normalPlayer.reset();
                normalPlayer.release();
                normalPlayer = null;
                Log.d(TAG, "Destroy normalPlayer FINISH");
                handler.removeMessages(MSG_NORMAL_REFRESH_SENSOR_ID);
                handler.removeMessages(MSG_NORMAL_PLAYER_CONNECT);
            }
        }
    }

    /**
     * Starts or restarts both streams. The full-size stream is restarted only when no player
     * exists, it is not playing, or the URL differs from the one in use, which avoids interrupting
     * a healthy stream. The first call wires the surface listener and sizes the view; later calls
     * post a single refresh attempt. The small stream is shown only when isShowSmall is true and
     * its URL is non-null; otherwise its player is destroyed and both small views are hidden.
     */
    public void setDataSource(String normalUrl, String smallUrl, boolean isShowSmall) {
        Log.d(TAG, "setDataSource  normalUrl" + normalUrl);
        Log.d(TAG, "setDataSource  smallUrl" + smallUrl);
        Log.d(TAG, "setDataSource isShowSmall" + isShowSmall);
        isRun = true;

        // Both URLs are normalized before comparison, so a URL given without a port matches the
        // stored one that carries ":554".
        normalUrl = addDefaultPort(normalUrl);
        smallUrl = addDefaultPort(smallUrl);

        if (normalUrl != null) {
            if (normalPlayer == null || !normalPlayer.isPlaying() || !normalPlayUrl.equals(normalUrl)) {
                destroyNormalPlayer();
                handler.removeMessages(MSG_NORMAL_PLAYER_CONNECT);
                defaultnormalUrl = normalUrl;
                normalPlayUrl = normalUrl;
                // On the first call, the listener's onSurfaceTextureAvailable posts the connect
                // message, so nothing is posted here.
                if (!addNormal) {
                    initNormalView();
                } else {
                    if (normalPlayer != null) {
                        normalPlayer.stop();
                    }
                    handler.sendEmptyMessage(MSG_NORMAL_REFRESH_SENSOR_ID);
                }
            }
        }

        if (isShowSmall && smallUrl != null) {//分屏显示
            if (small_tv != null) {
                small_tv.setVisibility(View.VISIBLE);
                small_rl.setVisibility(View.VISIBLE);
            }
            if (smallPlayer == null || !smallPlayer.isPlaying() || !smallPlayUrl.equals(smallUrl)) {
                defaultsmallUrl = smallUrl;
                smallPlayUrl = smallUrl;
                if (!addSmall) {
                    initSmallView();
                } else {
                    handler.removeMessages(MSG_SMALL_PLAYER_CONNECT);
                    if (smallPlayer != null) {
                        smallPlayer.stop();
                    }

                    handler.sendEmptyMessage(MSG_SMALL_REFRESH_SENSOR_ID);
                }
            }
        } else {
            destroySmallPlayer();
            if (small_tv != null) {
                small_tv.setVisibility(View.GONE);
                small_rl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sizes the small view at half the stored default size, for example 1280x720 gives 640x360.
     * The click listener that triggers the stream swap is attached only here.
     */
    private void initSmallView() {
        addSmall = true;
        small_tv.setOnClickListener(this);
        RelativeLayout.LayoutParams surfaceViewLayoutParams =
                new RelativeLayout.LayoutParams(defaultwidth / 2, defaultHeight / 2);
        small_tv.setLayoutParams(surfaceViewLayoutParams);
        small_tv.setSurfaceTextureListener(smallSurfaceTextureListener);
    }

    /**
     * Sizes the full-size view from the values stored by setLayoutSize, so setLayoutSize should
     * run before the first setDataSource; otherwise both sizes are still 0.
     */
    private void initNormalView() {
        addNormal = true;
        RelativeLayout.LayoutParams surfaceViewLayoutParams =
                new RelativeLayout.LayoutParams(defaultwidth, defaultHeight);
        normal_tv.setLayoutParams(surfaceViewLayoutParams);
        normal_tv.setSurfaceTextureListener(normalSurfaceTextureListener);
    }


    /**
     * Inflates the layout and finds the child views. Both TextureViews are rotated 180 degrees, so
     * the decoded picture is shown upside down relative to the stream. The listeners are
     * registered here as well, so a texture that becomes available before setDataSource still
     * marks its surface as ready.
     */
    private void initView(Context context) {
        Log.d(TAG, "TextureViewRtspView  initView");

        View root = View.inflate(context, R.layout.layout_texture_rtsp_view, null);
        addView(root, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mLayoutRoot = root.findViewById(R.id.layout_view_root);

        loadingIv = root.findViewById(R.id.iv_loading);
        lineVdlv = root.findViewById(R.id.vdlv_line);
        // Loads the loading image through Glide into the spinner view.
        Glide.with(this).load(R.mipmap.loading).into(loadingIv);

        normal_rl = root.findViewById(R.id.normal_rl);
        normal_tv = root.findViewById(R.id.normal_tv);
        normal_tv.setRotation(180);
        small_rl = root.findViewById(R.id.small_rl);
        small_tv = root.findViewById(R.id.small_tv);
        small_tv.setRotation(180);

        normal_tv.setSurfaceTextureListener(normalSurfaceTextureListener);
        small_tv.setSurfaceTextureListener(smallSurfaceTextureListener);

    }

    /**
     * Handles only GONE and VISIBLE; any other value, such as INVISIBLE, changes nothing. The
     * small view is toggled only after initSmallView has run.
     */
    public void setLayoutVisibility(int visibility) {
        if (visibility == GONE) {
            mLayoutRoot.setVisibility(GONE);
            if (small_tv != null && addSmall) {
                small_tv.setVisibility(GONE);
            }

            if (normal_tv != null) {
                normal_tv.setVisibility(GONE);
            }
        } else if (visibility == VISIBLE) {
            mLayoutRoot.setVisibility(VISIBLE);
            if (normal_tv != null) {
                normal_tv.setVisibility(VISIBLE);
            }

            if (small_tv != null && addSmall) {
                small_tv.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Stores the size for later init*View calls and resizes the full-size view at once; the small
     * view keeps its size until initSmallView runs again.
     */
    public void setLayoutSize(int w, int h) {
        defaultwidth = w;
        defaultHeight = h;

        ViewGroup.LayoutParams layoutParams = normal_tv.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        normal_tv.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Example: a click at t=1000 ms is accepted when the previous one was at 100 ms, because
        // the gap of 900 ms exceeds 800 ms; a click at 1500 ms is then ignored.
        if (v.getId() == R.id.small_tv) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickTime > TIME_INTERVAL) {
                mLastClickTime = currentTime;
                //点击事件
                if (!bNormalPlaying || !bSmallPlaying) {
                    return;
                }
                //假如两个控件的视频都能正常播放(防止连点两次)
                bSmallPlaying = false;
                bNormalPlaying = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The message is queued to the handler's own looper, so the URL swap and
                        // player restarts still run on that thread.
                        handler.obtainMessage(MSG_CLICK_SWITCH).sendToTarget();
                    }
                }).start();
            }
        }
    }

    /**
     * Turns small-player callbacks into delayed connect messages: 250 ms after a non-playing state
     * change or a finish, and 500 ms after an error.
     */
    class AhSmallPlayerListener implements HiCamPlayer.HiCamPlayerStateListener {
        @Override
        public void onStateChange(HiCamPlayer player, HiCamPlayer.HiCamPlayerState newState) {
            if (!player.isPlaying()) {
                final long RECONNECT_INTERVAL = 250;
                handler.sendEmptyMessageDelayed(MSG_SMALL_PLAYER_CONNECT, RECONNECT_INTERVAL);
            }
        }

        @Override
        public void onASRChange(HiCamPlayer player) {

        }

        /**
         * 播放出错，返回错误信息
         * @param player
         * @param type
         * @param arg1
         */
        @Override
        public void onError(HiCamPlayer player, String type, int arg1) {
            Log.d(TAG, "onError:" + type);

            // Errors that arrive after the surface is destroyed are ignored, so no reconnect is
            // scheduled for a view that cannot display.
            if (!bSmallSurfaceOK) {
                return;
            }
            bSmallPlaying = false;
            handler.sendEmptyMessageDelayed(MSG_SMALL_PLAYER_CONNECT, 500);
        }

        @Override
        public void onBufferingUpdate(HiCamPlayer player, int percent) {

        }

        @Override
        public void onFinish(HiCamPlayer player) {
            handler.sendEmptyMessageDelayed(MSG_SMALL_PLAYER_CONNECT, 250);
        }
    }

    /**
     * Synchronized on the view, the same lock destroySmallPlayer uses. If the player is already
     * playing, it only records that and clears pending connects. Otherwise it reuses the player
     * after reset() or creates one, then sets the listener, source URL and surface, and calls
     * prepare and start in that order, because the surface must be set before prepare. Any
     * exception stops the player and posts an immediate connect retry.
     */
    private synchronized void initAndStartSmallPlayer(String url) {
        if (!bSmallSurfaceOK) {
            Log.d(TAG, "initAndStartSmallPlayer return. !bSurfaceOK");
            return;
        }

        try {
            if (smallPlayer != null) {
                if (smallPlayer.isPlaying()) {
                    bSmallPlaying = true;
                    Log.d(TAG, "smallPlayer is playing");
                    handler.removeMessages(MSG_SMALL_PLAYER_CONNECT);
                    return;
                }

                Log.d(TAG, "Reset smallPlayer");
                smallPlayer.reset();// resets the media player to its uninitialized state.
            } else {
                Log.d(TAG, "Create smallPlayer");
                smallPlayer = new HiCamPlayer();
            }

            Log.d(TAG, "initAndStartSmallPlayer1111111");
            // A new listener is attached on each attempt, including when the player is reused.
            smallPlayer.setHiCamPlayerListener(new AhSmallPlayerListener());
            Log.d(TAG, "initAndStartSmallPlayer22222222:" + url);
            smallPlayer.setDataSource(url);
            Log.d(TAG, "initAndStartSmallPlayer3333");
            smallPlayer.setDisplay(smallSurface);
            Log.d(TAG, "initAndStartSmallPlayer444444");
            smallPlayer.prepare();
            Log.d(TAG, "initAndStartSmallPlayer55555555");
            smallPlayer.start();
            Log.d(TAG, "initAndStartSmallPlayer66666666");

        } catch (Exception e) {
            Log.e(TAG, "Start smallPlayer Exception:" + e.getMessage());

            if (smallPlayer != null) {
                smallPlayer.stop();
            }
            handler.sendEmptyMessage(MSG_SMALL_PLAYER_CONNECT);
        }
    }

    /**
     * Runs on the looper of the constructing thread and holds the view through a WeakReference.
     * Every message is dropped while the view is gone or while CarControl reports no connection;
     * dropped connect messages are not rescheduled, so the retry loop ends until a new connect
     * message is posted.
     */
    private class MsgHandler extends Handler {
        private WeakReference<TextureViewRtspView> mView = null;

        public MsgHandler(TextureViewRtspView view) {
            mView = new WeakReference<TextureViewRtspView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            TextureViewRtspView view = mView.get();

            if (view == null || !CarControl.IsConnected.get()) {
                Log.d(TAG, "MsgHandler: weakReference is NULL, gave up handle message");
                return;
            }

            Log.d(TAG, "msg.what = " + msg.what);

            switch (msg.what) {
                case MSG_BLACK_SURFACE:
                    break;
                case MSG_PREFERENCE_LOADED:
                    Log.d(TAG, "MSG_PREFERENCE_LOADED 7");
                    break;
                case MSG_DESTROY_PLAYER:
                    Log.d(TAG, "MSG_DESTROY_PLAYER 14");

                    break;
                case MSG_CLICK_SWITCH:
                    // Example: with the full-size stream on A and the small one on B, after the
                    // swap the full-size player is restarted on B and the small one on A.
                    String temp = smallPlayUrl;
                    smallPlayUrl = normalPlayUrl;
                    normalPlayUrl = temp;
                    Log.d(TAG, "smallPlayUrl:" + smallPlayUrl);
                    handler.removeMessages(MSG_NORMAL_PLAYER_CONNECT);
                    handler.removeMessages(MSG_SMALL_PLAYER_CONNECT);

                    // Both players are stopped so the refresh attempts below find them not playing
                    // and reset them with the swapped URLs.
                    if (smallPlayer != null) {
                        Log.d(TAG, "点击中判断--smallPlayer-:" + smallPlayer.isPlaying());
                        smallPlayer.stop();
                    }

                    if (normalPlayer != null) {
                        Log.d(TAG, "点击中判断--normalPlayer-:" + normalPlayer.isPlaying());
                        normalPlayer.stop();
                    }
                    handler.sendEmptyMessage(MSG_NORMAL_REFRESH_SENSOR_ID);
                    handler.sendEmptyMessage(MSG_SMALL_REFRESH_SENSOR_ID);
                    break;
                // Makes one start attempt, then always reschedules itself 1000 ms later, so it
                // keeps checking once a second; while the player plays, each check returns early.
                case MSG_SMALL_PLAYER_CONNECT:
                    Log.e(TAG, "MSG_SMALL_PLAYER_CONNECT:");
                    // Removing queued duplicates first keeps only one pending connect per stream,
                    // even though callbacks and retries post them from several places.
                    removeMessages(MSG_SMALL_PLAYER_CONNECT);
                    if (smallPlayUrl != null) {
                        view.initAndStartSmallPlayer(smallPlayUrl);
                    }

                    sendEmptyMessageDelayed(MSG_SMALL_PLAYER_CONNECT, 1000);
                    break;
                // A single start attempt with no rescheduling, used after a URL change or a swap;
                // later retries come from the player listener callbacks.
                case MSG_SMALL_REFRESH_SENSOR_ID:
                    if (smallPlayUrl != null) {
                        view.initAndStartSmallPlayer(smallPlayUrl);
                    }
                    break;
                case MSG_SHOW_LOADING:
                    Log.e(TAG, "MSG_SHOW_LOADING:");
                    // The direction-line overlay is hidden under the spinner only when the
                    // "show_video_line" preference is enabled, and shown again in
                    // MSG_HIDE_LOADING.
                    if (lineVdlv != null && SpUtils.getBoolean("show_video_line", false)) {
                        lineVdlv.setVisibility(GONE);
                    }
                    if (loadingIv != null) {
                        loadingIv.setVisibility(VISIBLE);
                    }
                    break;
                case MSG_HIDE_LOADING:
                    Log.e(TAG, "MSG_HIDE_LOADING:");
                    if (lineVdlv != null && SpUtils.getBoolean("show_video_line", false)) {
                        lineVdlv.setVisibility(VISIBLE);
                    }
                    if (loadingIv != null) {
                        loadingIv.setVisibility(GONE);
                    }
                    break;
                case MSG_NORMAL_PLAYER_CONNECT:
                    Log.e(TAG, "MSG_NORMAL_PLAYER_CONNECT:");
                    removeMessages(MSG_NORMAL_PLAYER_CONNECT);

                    if (normalPlayUrl != null) {
                        view.initAndStartNormalPlayer(normalPlayUrl);
                    }

                    sendEmptyMessageDelayed(MSG_NORMAL_PLAYER_CONNECT, 1000);
                    break;
                case MSG_NORMAL_REFRESH_SENSOR_ID:
                    if (normalPlayUrl != null) {
                        view.initAndStartNormalPlayer(normalPlayUrl);
                    }
                    Log.e(TAG, "MSG_NORMAL_REFRESH_SENSOR_ID:");
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Same reconnect delays as the small listener. In addition, it hides the spinner when the
     * player reaches the play state and shows it again on an error.
     */
    class AhNormalPlayerListener implements HiCamPlayer.HiCamPlayerStateListener {
        @Override
        public void onStateChange(HiCamPlayer player, HiCamPlayer.HiCamPlayerState newState) {
            if (!player.isPlaying()) {
                final long RECONNECT_INTERVAL = 250;
                handler.sendEmptyMessageDelayed(MSG_NORMAL_PLAYER_CONNECT, RECONNECT_INTERVAL);
            }

            if (newState == HiCamPlayer.HiCamPlayerState.HICAMPLAYER_STATE_PLAY) {
                handler.sendEmptyMessage(MSG_HIDE_LOADING);
            }
        }

        @Override
        public void onASRChange(HiCamPlayer player) {

        }

        /**
         * 播放出错，返回错误信息
         * @param player
         * @param type
         * @param arg1
         */
        @Override
        public void onError(HiCamPlayer player, String type, int arg1) {
            if (!bNormalSurfaceOK) {
                return;
            }
            bNormalPlaying = false;

            handler.sendEmptyMessage(MSG_SHOW_LOADING);
            handler.sendEmptyMessageDelayed(MSG_NORMAL_PLAYER_CONNECT, 500);
        }

        @Override
        public void onBufferingUpdate(HiCamPlayer player, int percent) {

        }

        @Override
        public void onFinish(HiCamPlayer player) {
            handler.sendEmptyMessageDelayed(MSG_NORMAL_PLAYER_CONNECT, 250);
        }
    }

    /**
     * Same sequence as initAndStartSmallPlayer for the full-size player: return if the surface is
     * not ready, confirm and return if already playing, otherwise reset or create, then attach,
     * set the source and surface, prepare and start. The synchronized block shares its lock with
     * destroyNormalPlayer.
     */
    private void initAndStartNormalPlayer(String url) {
        synchronized (this) {        //防止创建多个player
            if (!bNormalSurfaceOK) {
                Log.d(TAG, "initAndStartNormalPlayer return. !bSurfaceOK");
                return;
            }

            try {
                if (normalPlayer != null) {
                    if (normalPlayer.isPlaying()) {
                        Log.d(TAG, "Player is playing");
                        bNormalPlaying = true;
                        handler.removeMessages(MSG_NORMAL_PLAYER_CONNECT);
                        return;
                    }
                    Log.d(TAG, "Reset Player");
                    normalPlayer.reset();// resets the media player to its uninitialized state.
                } else {
                    Log.d(TAG, "Create normalPlayer");
                    normalPlayer = new HiCamPlayer();
                }

                normalPlayer.setHiCamPlayerListener(new AhNormalPlayerListener());


                normalPlayer.setDataSource(url);
                normalPlayer.setDisplay(normalSurface);  //set surface. prepare for hwdecode
                normalPlayer.prepare();
                normalPlayer.start();

            } catch (Exception e) {
                Log.e(TAG, "Start normalPlayer Exception:" + e.getMessage());

                if (normalPlayer != null) {
                    normalPlayer.stop();
                }
                // The retry is posted without delay; the connect case then adds its own 1000 ms
                // follow-up.
                handler.sendEmptyMessage(MSG_NORMAL_PLAYER_CONNECT);
            }
        }
    }

    /**
     * These lifecycle hooks only log; players are torn down only when their texture is destroyed
     * or, for the small view, when setDataSource hides it.
     */
    public void onPause() {
        Log.d(TAG, "onPause~~");
    }

    public void onResume() {
        Log.d(TAG, "onResume~~");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy~~");
    }

}
