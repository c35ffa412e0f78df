/*
 * Plays a list of recorded videos in one screen, with a thumbnail strip, a map that replays the
 * drive's GPS track, and save, share and delete actions. The list arrives in a sticky EventBus
 * event and the start index comes from the intent; currentPosition then drives the player source,
 * title, counter, track and thumbnail selection. Changing the clip releases the player, sets the
 * new source and redraws the track, but playback starts after a short delay only for the index
 * held in autoPlayPosition. While a clip plays, a one-second Timer passes the clip's creation time
 * plus the playback offset to the track option, which moves the car marker and gives the speed
 * shown under the map. Deleting removes the file, its GPS file and the list entry, then moves to a
 * neighbouring clip or closes the screen once the list is empty.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.event.PlayVideoDataEvent;
import cn.renlario.aonicardv.media.MediaPlayerVideoView;
import cn.renlario.aonicardv.media.PlayerController;
import cn.renlario.aonicardv.module.adpter.album.ThumbnailListAdapter;
import cn.renlario.aonicardv.module.adpter.listener.OnThumbnailListItemClickListener;
import cn.renlario.aonicardv.module.map.location.GaodeMapView;
import cn.renlario.aonicardv.module.map.location.GoogleMapView;
import cn.renlario.aonicardv.module.map.location.MapSettingCompleteCallBack;
import cn.renlario.aonicardv.module.map.location.MapView;
import cn.renlario.aonicardv.module.map.track.BaseTrackOption;
import cn.renlario.aonicardv.module.map.track.GaodeTrackOption;
import cn.renlario.aonicardv.module.map.track.GoogleTrackOption;
import cn.renlario.aonicardv.module.ui.VideoEditActivity;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.net.download.DownLoadManager;
import cn.renlario.aonicardv.util.ActivityUtils;
import cn.renlario.aonicardv.util.DateUtils;
import cn.renlario.aonicardv.util.DialogUtils;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.SpUtils;
import cn.renlario.aonicardv.util.mediastore.MediaStoreManager;
import cn.renlario.aonicardv.util.mediastore.MediaStoreSaveCallBack;
import cn.renlario.aonicardv.util.permission.PermissionUtil;
import cn.renlario.aonicardv.widget.AutoScrollRecycleView;
import cn.renlario.aonicardv.widget.DividerItemDecoration;
import cn.renlario.aonicardv.widget.EditLayout;
import cn.renlario.aonicardv.widget.SlideSelectView;

import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the listener for the edit bar, thumbnail clicks, scroll selection, map setup, track
 * drawing and media scans, so each of those components calls straight back into this activity.
 */
public class PlayVideoOfMediaPlayerActivity extends BaseActivity
        implements View.OnClickListener,
        EditLayout.OnEditListener,
        MediaScannerConnection.OnScanCompletedListener,
        BaseTrackOption.OnTrackCallBack,
        MapSettingCompleteCallBack,
        SlideSelectView.OnScrollSelectListener,
        OnThumbnailListItemClickListener {

    @BindView(R.id.player)
    MediaPlayerVideoView playerVideoView;
    @BindView(R.id.rl_title)
    RelativeLayout titleRl;
    @BindView(R.id.tv_title)
    TextView titleTv;
    @BindView(R.id.tv_right_text)
    TextView rightTv3;

    @BindView(R.id.rl_map_container)
    RelativeLayout mapContainerRl;
    @BindView(R.id.ll_map_default_bg)
    LinearLayout mapDefaultBgLL;
    @BindView(R.id.tv_speed)
    TextView speedTv;
    @BindView(R.id.rl_edit_layout)
    EditLayout editLayout;
    @BindView(R.id.fl_list_container)
    FrameLayout listContainerFL;
    @BindView(R.id.rv_video_list)
    AutoScrollRecycleView videoListRv;
    /**
     * Created in onMessageEvent once the list is known, so it is null until then; delete,
     * onItemClick and the adapter all go through it for the selected item.
     */
    private SlideSelectView slideSelectView;
    /**
     * Assigned in initData as a GoogleMapView or a GaodeMapView; every lifecycle method forwards
     * to it, so each one needs initData to have run first.
     */
    private MapView mapView;

    /**
     * Read by the track Timer thread as well as the UI thread; delete and the timer task both lock
     * on this list object.
     */
    private List<VideoBean> videoBeanList;
    private ThumbnailListAdapter thumbnailListAdapter;
    /**
     * Last speed read from the track option, shown as km/h or converted to mph; reset to 0 when
     * the clip changes or finishes.
     */
    private float mSpeed = 0.f;
    /**
     * Index of the shown clip in videoBeanList; it becomes -1 when the last clip is deleted, which
     * delete and the delayed list reset check for.
     */
    private int currentPosition;

    private PlayerController playerController;

    private DialogUtils dialogUtils;
    private Dialog roundProgressDialog;
    private ProgressDialog progressDialog;

    /**
     * Non-null only while track replay runs; stopTrackPlay cancels it and clears the field, and
     * startTrackPlay always builds a new one.
     */
    private Timer trackPlayTimer;
    /**
     * On the GoogleMapView path this stays null until mapSettingCompleted builds it, so each use
     * checks it for null first.
     */
    public BaseTrackOption trackOption;
    private Handler handler;
    /**
     * A single shared instance, so that removeCallbacks can cancel the pending start from back,
     * onKeyDown and delayPlay.
     */
    private DelayPlayRunnable delayPlayRunnable;
    // 需要自动播放（并播放轨迹）的位置，播放后置为-1
    private int autoPlayPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_play_video_of_media);
        super.onCreate(savedInstanceState);
        // mapView is only assigned in initData, so this call depends on initData having run inside
        // super.onCreate.
        mapView.onCreate(this, savedInstanceState);
        // Registering delivers the sticky PlayVideoDataEvent at once if one was posted, which
        // loads the list and prepares the first clip.
        EventBus.getDefault().register(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        LogUtil.e("llcTest", "------------------:playerVideoView");
        super.onResume();
        mapView.onResume();
        playerVideoView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        playerVideoView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Cancels the replay timer so it stops posting speed and marker updates after the activity
        // is gone.
        stopTrackPlay();
        EventBus.getDefault().unregister(this);
        MediaStoreManager.getInstance(this).cancelAll();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 取消保持屏幕常亮
    }

    @Override
    public void initVariable() {
        dialogUtils = new DialogUtils();
        // Used by save; it is not cancelable, so it stays up until the save callback dismisses it.
        roundProgressDialog = dialogUtils.getCustomProgressDialog(this);
        roundProgressDialog.setCancelable(false);

        progressDialog = dialogUtils.getProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.recorder_album_loading_data_hint));
        progressDialog.setCancelable(false);

        // A Handler built with no arguments binds to the looper of the thread calling
        // initVariable; the delayed start and the delayed list reset run there.
        handler = new Handler();
        delayPlayRunnable = new DelayPlayRunnable();
        playerController = new PlayerController(this);
        ProgressBar bar = new ProgressBar(this);
        playerVideoView.setMediaController(playerController);
        // Shows the ProgressBar, 150 by 150 and centred, while the player buffers.
        playerVideoView.setMediaBufferingIndicator(bar, new FrameLayout.LayoutParams(150, 150, Gravity.CENTER));
        AutoUtils.auto(bar);
    }

    @Override
    public void setListener() {
        editLayout.setOnEditListenr(this);
        playerController.setOnFullScreenClickListener(onFullScreenClickListener);
        playerController.setOnVideoBackListener(onVideoBackListener);
        playerController.setOnPlayStatusListener(onPlayStatusListener);
        playerVideoView.setOnCompletionListener(onCompletionListener);
        playerController.setOnPlayClickListener(playClickListener);
    }


    @Override
    public void initData() {
        // 设置按钮可用状态
        editLayout.saveTv.setBackgroundResource(R.mipmap.save_enable_true);
        editLayout.shareTv.setBackgroundResource(R.mipmap.share_enable_true);
        editLayout.deleteTv.setBackgroundResource(R.mipmap.delete_enable_true);
        // typeMap 1 picks GoogleMapView, which reports back through mapSettingCompleted, and the
        // track option is made only then; any other value picks GaodeMapView, passes no callback,
        // and creates the track option right away.
        if (MyApplication.typeMap == 1) {
            mapView = new GoogleMapView(this, mapContainerRl, MyApplication.getLocationClient());
            mapView.mapSetting(this);
        } else {
            mapView = new GaodeMapView(this, mapContainerRl, MyApplication.getLocationClient());
            mapView.mapSetting(null);
            trackOption = new GaodeTrackOption(((GaodeMapView) mapView).getMap(), this);
        }
        mapView.setLocationEnable(false);
        // Thumbnails scroll horizontally in one row.
        videoListRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * true shows the map and the speed text and refreshes that text; false hides both and shows
     * the placeholder background instead.
     */
    private void updateMapVisibility(boolean flag) {
        if (flag) {
            mapContainerRl.setVisibility(View.VISIBLE);
            mapDefaultBgLL.setVisibility(View.GONE);
            speedTv.setVisibility(View.VISIBLE);
            setCurrentSpeed();
        } else {
            mapContainerRl.setVisibility(View.GONE);
            mapDefaultBgLL.setVisibility(View.VISIBLE);
            speedTv.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.back)
    public void back() {
        // The pending start is removed before the player is released, so it cannot start a player
        // that is already gone.
        handler.removeCallbacks(delayPlayRunnable);
        playerVideoView.releasePlayer();
        stopTrackPlay();
        finish();
    }

    @OnClick(R.id.tv_speed)
    public void switchSpeedUnit() {
        // Each tap switches the stored unit and redraws the speed in the new unit.
        setSpeed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(PlayVideoDataEvent event) {
        this.videoBeanList = event.bean;
        // The intent index both selects the clip and marks it for auto play; a missing extra means
        // index 0.
        autoPlayPosition = currentPosition = getIntent().getIntExtra("position", 0);
        // The selection view needs the list size and the start index, and it must exist before the
        // adapter, which takes it as an argument.
        slideSelectView = new SlideSelectView(this, videoListRv, 9, videoBeanList.size(), currentPosition);
        thumbnailListAdapter = new ThumbnailListAdapter(this, videoBeanList, slideSelectView);
        thumbnailListAdapter.setOnThumbnailListItemClickListener(this);
        videoListRv.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.HORIZONTAL));
        videoListRv.setAdapter(thumbnailListAdapter);
        slideSelectView.setOnScrollSelectListener(this);
        listContainerFL.addView(slideSelectView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The source is set first; updateTitleAndTrackAndThumbnail then draws the track and,
        // through delayPlay, queues the start.
        playerVideoView.setDataSource(videoBeanList.get(currentPosition).getPath());
        updateTitleAndTrackAndThumbnail(currentPosition);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void delete() {
        dialogUtils.getAlertDialog(this).setMessage(getString(R.string.play_delete_hint)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String path = videoBeanList.get(currentPosition).getPath();
                // File.delete returns false when the file could not be removed, and then nothing
                // else changes and no toast appears.
                boolean deleted = new File(path).delete();
                // The GPS file lives at a path derived from the video path. It is deleted with the
                // video, and the list and adapter change, only if the video file was really
                // deleted.
                if (deleted) {
                    new File(DownLoadManager.getInstance().getGpsPathByDownloadPath(path)).delete();
                    // The track timer reads the list under the same lock.
                    synchronized (videoBeanList) {
                        videoBeanList.remove(currentPosition);
                    }
                    // The adapter is notified at the positions slideSelectView gives for the
                    // index, not at the raw list index, and the changed range runs from there to
                    // the end.
                    int realItemPosition = slideSelectView.getRealItemPosition(currentPosition);
                    int realItemCount = slideSelectView.getRealItemCount(videoBeanList.size());
                    thumbnailListAdapter.notifyItemRemoved(realItemPosition);
                    thumbnailListAdapter.notifyItemRangeChanged(realItemPosition, realItemCount - realItemPosition);
                    slideSelectView.setRightItemCount(videoBeanList.size());
                    MediaScannerConnection.scanFile(PlayVideoOfMediaPlayerActivity.this, new String[]{path}, null, PlayVideoOfMediaPlayerActivity.this);

                    // Example: with three clips, deleting index 2 leaves size 2, so
                    // currentPosition moves to 1; deleting the only clip leaves size 0 and
                    // position -1.
                    if (currentPosition == videoBeanList.size()) {
                        currentPosition--;
                    }
                    LogUtil.e("llcTest0218", "--------删除----currentPosition---------:" + currentPosition);
                    // -1 happens only when the list is empty; the screen then closes in
                    // onScanCompleted after the media scan.
                    if (currentPosition != -1) { // 列表不为空时播放当前位置的视频
                        resetPlayerAndRefreshUi(currentPosition);
                        // 查看当前条轨迹数据
                        if (PermissionUtil.checkExternalStorage(PlayVideoOfMediaPlayerActivity.this) && null != trackOption) {
                            // Either a track record at the creation time or a GPS file beside the
                            // video is enough to keep the map visible.
                            boolean existTrackRecord = trackOption.isExistTrackRecord(videoBeanList.get(currentPosition).getFileCreateTime()) || trackOption.isExistMapFile(DownLoadManager.getInstance().getGpsPathByDownloadPath(videoBeanList.get(currentPosition).getPath()));
                            updateMapVisibility(existTrackRecord);
                        }
                    }
                    Toast.makeText(PlayVideoOfMediaPlayerActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                }
            }
        }).show();

    }

    @Override
    public void share() {
        // The replay timer and the player are stopped before opening the editor, and the editor
        // gets the path and resolution.
        stopTrackPlay();
        playerVideoView.releasePlayer();
        if (videoBeanList.get(currentPosition).getPath() != null) {
            // The array holds key and value pairs in turn: "video_url" with the path, then
            // "video_resolution" with the resolution.
            ActivityUtils.jumpActivity(this, VideoEditActivity.class,
                    new String[]{"video_url", videoBeanList.get(currentPosition).getPath(), "video_resolution", videoBeanList.get(currentPosition).getResolution()});
        }
    }

    @Override
    public void save() {
        if (videoBeanList.get(currentPosition).getPath() != null) {
            // The round dialog is shown in onStart and dismissed on success or failure; only
            // success shows a toast.
            MediaStoreManager.getInstance(this).addVideoToAlbum(videoBeanList.get(currentPosition).getPath(), new MediaStoreSaveCallBack() {
                @Override
                public void onStart() {
                    if (null != roundProgressDialog) {
                        roundProgressDialog.show();
                    }
                }

                @Override
                public void onProgress(int progress, int max) {
                }

                @Override
                public void onSuccess() {
                    if (null != roundProgressDialog) {
                        roundProgressDialog.dismiss();
                    }
                    Toast.makeText(PlayVideoOfMediaPlayerActivity.this, R.string.video_saved, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed(String e) {
                    if (null != roundProgressDialog) {
                        roundProgressDialog.dismiss();
                    }
                }
            });
        }
    }


    private void drawTrack() {
        // Any running replay is stopped first, because the timer would otherwise keep moving the
        // marker for the old clip.
        stopTrackPlay();
        VideoBean videoBean = videoBeanList.get(currentPosition);
        // Queues the start when this clip is the one marked for auto play; the draw callbacks may
        // queue it again, which only moves it.
        delayPlay();
        // 查看当前条轨迹数据，有则绘制轨迹
        if (PermissionUtil.checkExternalStorage(this) && null != trackOption) {
            // A GPS file beside the video wins; track records are checked only when that file is
            // missing.
            boolean existMapFile = trackOption.isExistMapFile(DownLoadManager.getInstance().getGpsPathByDownloadPath(videoBean.getPath()));
            if (existMapFile) {
                updateMapVisibility(existMapFile);
                String trackFilePath = DownLoadManager.getInstance().getGpsPathByDownloadPath(videoBean.getPath());
                trackOption.drawTrackOfMap(trackFilePath);
            } else {
                boolean existTrackRecord = trackOption.isExistTrackRecord(videoBean.getFileCreateTime());
                updateMapVisibility(existTrackRecord);
                if (existTrackRecord) {
                    // If the creation time cannot be parsed, the map may still be shown but no
                    // track is drawn.
                    Date date = DateUtils.getDate(videoBean.getFileCreateTime(), true, true, true, true, 0);
                    if (date != null) {
                        long currentTime = date.getTime();
                        // Duration is added straight to the millisecond time, so it is taken as
                        // milliseconds; a clip made at time T lasting 60000 asks for the track
                        // from T to T + 60000.
                        long videoEndTime = currentTime + videoBean.getDuration();
                        trackOption.drawTrack(currentTime, videoEndTime);
                    }
                }
            }
        }
    }

    /**
     * 当前位置为待自动播放位置时，延迟100毫秒播放视频
     */
    private void delayPlay() {
        // Only the clip marked in autoPlayPosition starts by itself; other clips wait for the play
        // button.
        if (autoPlayPosition == currentPosition) {
            // One pending start at a time: a repeated call only moves it.
            handler.removeCallbacks(delayPlayRunnable);
            handler.postDelayed(delayPlayRunnable, 100);
        }
    }

    PlayerController.OnFullScreenClickListener onFullScreenClickListener = new PlayerController.OnFullScreenClickListener() {
        @Override
        public void onFullScreenClick() {
            // In full screen the controller shows the clip name as its title; leaving full screen,
            // pausing or finishing clears it.
            playerVideoView.fullScreen();
            playerController.setTitle(videoBeanList.get(currentPosition).getName());
        }
    };

    PlayerController.OnVideoBackListener onVideoBackListener = new PlayerController.OnVideoBackListener() {
        @Override
        public void back() {
            playerVideoView.exitFullScreen();
            playerController.setTitle("");
            // Resetting the strip is deferred, because the layout changes when full screen ends.
            resetAdapterAndScrollToCurrentPosition();
        }
    };

    PlayerController.OnPlayStatusListener onPlayStatusListener = new PlayerController.OnPlayStatusListener() {
        @Override
        public void onPlayStatus(int status) {
            if (status == PlayerController.STATUS_PAUSE) {
                playerController.setTitle("");
            }
        }
    };

    PlayerController.OnPlayClickListener playClickListener = new PlayerController.OnPlayClickListener() {
        @Override
        public boolean onPlayClick() {
            LogUtil.e("llcTest", "---20191021---------:onPlayClick");
            // The play button restarts track replay from the player's current position.
            startTrackPlay();
            return false;
        }
    };

    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // When a clip ends, full screen ends too, the speed drops to 0, replay stops, and the
            // strip scrolls back to the current clip.
            playerVideoView.exitFullScreen();
            playerController.setTitle("");
            mSpeed = 0;
            setCurrentSpeed();
            stopTrackPlay();
            resetAdapterAndScrollToCurrentPosition();
        }
    };

    class DelayPlayRunnable implements Runnable {
        @Override
        public void run() {
            // After starting the player and replay, clearing autoPlayPosition stops a later redraw
            // of the same clip from starting it again.
            if (null != playerVideoView) {
                playerVideoView.start();
                startTrackPlay();
                autoPlayPosition = -1;
            }
        }
    }

    private void stopTrackPlay() {
        if (null != trackPlayTimer) {
            trackPlayTimer.cancel();
            trackPlayTimer = null;
        }
    }

    private void startTrackPlay() {
        if (null == trackOption) {
            return;
        }
        stopTrackPlay();
        // Runs at once, then every 1000 ms, until stopTrackPlay cancels it.
        trackPlayTimer = new Timer();
        trackPlayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread while delete may shrink the list, so the check and the
                // read hold the list's lock, as delete's removal does. An index out of range skips
                // this tick.
                String fileCreateTime;
                synchronized (videoBeanList) {
                    int position = currentPosition;
                    if (position < 0 || position >= videoBeanList.size()) {
                        return;
                    }
                    fileCreateTime = videoBeanList.get(position).getFileCreateTime();
                }
                // The date is parsed outside the lock; a time that cannot be parsed skips this
                // tick.
                final Date date = DateUtils.getDate(fileCreateTime, true, true, true, true, 0);
                if (date != null) {
                    // Map and TextView calls have to run on the UI thread, so the timer posts them
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != playerVideoView) {
                                // The map time is the creation time plus the playback offset;
                                // 12500 ms into a clip made at time T places the car at T + 12500.
                                trackOption.playbackCarMoveTrack(date.getTime() + playerVideoView.getCurrentPosition());
                                mSpeed = (float) trackOption.getCurrentPlaybackCarSpeed();
                                setCurrentSpeed();
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * speed_uint 0, the default, shows mph using a factor of 0.62: 50 km/h shows as "31.00" in
     * miles per hour; any other value shows km/h.
     */
    private void setCurrentSpeed() {
        String s;
        // 根据设置展示速度
        if (SpUtils.getInt("speed_uint", 0) == 0) {
            s = String.format("%.2f", (float) (mSpeed * 0.62)) + " " + getString(R.string.mile_hour);
        } else {
            s = String.format("%.2f", mSpeed) + " " + getString(R.string.km_hour);
        }
        speedTv.setText(s);
    }

    private void setSpeed() {
        String s;
        // 根据设置展示速度
        if (SpUtils.getInt("speed_uint", 0) == 0) {
            // Stored 0 means mph is on screen, so it switches to km/h and stores 1; stored 1
            // switches back to mph and stores 0.
            s = String.format("%.2f", mSpeed) + " " + getString(R.string.km_hour);
            // Flips the stored unit between 0 and 1 and shows the speed in the new unit.
            SpUtils.putInt("speed_uint", 1);
        } else {
            s = String.format("%.2f", (float) (mSpeed * 0.62)) + " " + getString(R.string.mile_hour);
            SpUtils.putInt("speed_uint", 0);
        }
        speedTv.setText(s);
    }

    /**
     * 系统相册扫描完成回调：在删除文件后调用
     */
    @Override
    public void onScanCompleted(final String s, final Uri uri) {
        // Result 200 is set after every scan of a deleted file; an empty list then closes the
        // screen.
        setResult(200);
        if (videoBeanList.isEmpty()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //点击返回键，判断是不是播放全屏，不是直接返回上一个界面
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                playerVideoView.exitFullScreen();
                playerVideoView.getMediaController().setTitle("");
                return true;
            } else {
                // Leaving the screen cancels the pending start and the replay before releasing the
                // player, as back does.
                handler.removeCallbacks(delayPlayRunnable);
                stopTrackPlay();
                playerVideoView.releasePlayer();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //=========================地图及轨迹回调
    @Override
    public void mapSettingCompleted() {
        // The GoogleMapView path gets its track option only now that the map is ready, then draws
        // the current clip's track.
        trackOption = new GoogleTrackOption(((GoogleMapView) mapView).getMap(), this);
        drawTrack();
    }

    @Override
    public void mapSettingError() {
        // If the map setup fails, the clip still starts if it is marked for auto play.
        delayPlay();
    }

    @Override
    public void onDrawComplete() {
        // When the track is drawn, the start is queued again, which replaces any pending one.
        delayPlay();
    }

    @Override
    public void onItemSelected(final int position, boolean notify) {
        // Scrolling only loads the clip; it starts by itself only if the position still equals
        // autoPlayPosition.
        if (position != this.currentPosition) {
            this.currentPosition = position;
            resetPlayerAndRefreshUi(position);
        }
    }

    public void updateTitleAndTrackAndThumbnail(final int position) {
        // The track is drawn first, then the speed is zeroed and the title and controller
        // thumbnail follow the new position.
        drawTrack();
        mSpeed = 0;
        setCurrentSpeed();
        updateTitle(position);
        playerController.setThumbnail(videoBeanList.get(position).getPath());
    }

    /**
     * 点击事件
     *
     * @param currentPosition
     */
    @Override
    public void onItemClick(int currentPosition) {
        if (currentPosition != this.currentPosition) {
            this.currentPosition = currentPosition;
            // 记录待自动播放的位置，由delayPlay触发播放视频及轨迹
            autoPlayPosition = currentPosition;
            // A click must move the selection view itself, while a scroll selection has already
            // moved it.
            slideSelectView.setSelectItem(currentPosition);
            resetPlayerAndRefreshUi(currentPosition);
            delayPlay();
        }
    }

    /**
     * 重置播放器并刷新UI
     */
    private void resetPlayerAndRefreshUi(int position) {
        // The old player is released before the new source is set.
        playerVideoView.releasePlayer();
        playerVideoView.setDataSource(videoBeanList.get(position).getPath());
        updateTitleAndTrackAndThumbnail(position);
    }

    /**
     * 退出全屏或播放完成后，重新设置适配器并滚动到当前播放条目
     */
    private void resetAdapterAndScrollToCurrentPosition() {
        // Waits 200 ms, then sets the adapter again and scrolls to the current clip; it does
        // nothing when the list was emptied and the position is -1.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int endPosition = currentPosition;
                if (endPosition >= 0) {
                    videoListRv.setAdapter(thumbnailListAdapter);
                    videoListRv.scrollToPosition(endPosition);
                }
            }
        }, 200);
    }

    private void updateTitle(int currentPosition) {
        // The title is the clip's creation time or, if that is null, the file name without its
        // extension, so "clip.mp4" gives "clip".
        String createTime = videoBeanList.get(currentPosition).fileCreateTime;
        if (createTime == null) {
            String name = videoBeanList.get(this.currentPosition).getName();
            // The name needs a '.'; otherwise lastIndexOf gives -1 and substring throws.
            createTime = name.substring(0, name.lastIndexOf("."));
        }
        // The counter is one-based: index 0 of five clips shows "1/5".
        rightTv3.setText(currentPosition + 1 + "/" + videoBeanList.size());
        titleTv.setText(createTime);
    }

}
