/*
 * Plays one video at a time from a shared list and keeps a map track in step with it. The sticky
 * PlayVideoDataEvent hands in the list and the start index. From there setUpPlayer loads the video
 * and updateTitleAndTrack draws its track, which then asks delayPlay to start the first or tapped
 * video on its own. While a video plays, a one-second Timer moves the track's car to the video's
 * time and refreshes the speed label. Switching, deleting, sharing and leaving each stop that
 * timer and release the player, and currentPosition is the index every action reads.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import cn.renlario.aonicardv.util.SpUtils;
import cn.renlario.aonicardv.util.mediastore.MediaStoreManager;
import cn.renlario.aonicardv.util.mediastore.MediaStoreSaveCallBack;
import cn.renlario.aonicardv.util.permission.PermissionUtil;
import cn.renlario.aonicardv.widget.AutoScrollRecycleView;
import cn.renlario.aonicardv.widget.DividerItemDecoration;
import cn.renlario.aonicardv.widget.EditLayout;
import cn.renlario.aonicardv.widget.SlideSelectView;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays the album's videos with GSYVideoPlayer, the map track beside the player, as
 * PlayVideoOfMediaPlayerActivity does on MediaPlayer. The list comes from a sticky
 * PlayVideoDataEvent (the tab's own list, so deletes show there) and the index from the
 * "position" extra.
 */
public class PlayVideoActivity extends BaseActivity
        implements EditLayout.OnEditListener,
        MediaScannerConnection.OnScanCompletedListener,
        BaseTrackOption.OnTrackCallBack,
        MapSettingCompleteCallBack,
        SlideSelectView.OnScrollSelectListener,
        OnThumbnailListItemClickListener {

    @BindView(R.id.tv_title)
    TextView titleTv;
    @BindView(R.id.tv_right_text)
    TextView rightTv3;
    @BindView(R.id.rl_title)
    RelativeLayout titleRl;
    @BindView(R.id.rl_edit_layout)
    EditLayout editLayout;
    @BindView(R.id.rl_map_container)
    RelativeLayout mapContainerRl;
    @BindView(R.id.ll_map_default_bg)
    LinearLayout mapDefaultBgLL;
    @BindView(R.id.tv_speed)
    TextView speedTv;
    @BindView(R.id.detail_player)
    StandardGSYVideoPlayer playerVideoView;
    @BindView(R.id.rv_video_list)
    AutoScrollRecycleView videoListRv;
    @BindView(R.id.fl_list_container)
    FrameLayout listContainerFL;

    /**
     * Built in onMessageEvent around the thumbnail list; its getRealItemPosition and
     * getRealItemCount give the adapter row numbers that delete passes to the notify calls, rather
     * than the raw list index.
     */
    private SlideSelectView slideSelectView;
    private MapView mapView;
    private List<VideoBean> videoBeanList;
    private ThumbnailListAdapter thumbnailListAdapter;
    // Speed of the track playback in km/h, shown in mph when speed_uint is 0
    private float mSpeed = 0.f;
    /**
     * Index into videoBeanList of the video on screen; it becomes -1 only when the last remaining
     * video is deleted.
     */
    private int currentPosition;
    private DialogUtils dialogUtils;
    private Dialog roundProgressDialog;
    /**
     * Non-null only while the car follows the video; startTrackPlay stops the previous one first,
     * so at most one timer runs.
     */
    private Timer trackPlayTimer;
    // Null until a map's track option is made (Gaode in initData, Google in mapSettingCompleted)
    public BaseTrackOption trackOption;
    private Handler handler;
    private DelayPlayRunnable delayPlayRunnable;
    // The position to start on its own once its track is drawn, -1 after it started
    private int autoPlayPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_play_video);
        // setContentView comes before super.onCreate because BaseActivity binds the views and runs
        // initVariable, initData and setListener inside it, and initData needs the bound map
        // container.
        super.onCreate(savedInstanceState);
        // mapView is made in initData, which super.onCreate ran
        mapView.onCreate(this, savedInstanceState);
        // The sticky list arrives here and uses mapView, handler and the player
        EventBus.getDefault().register(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        playerVideoView.onVideoResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        playerVideoView.onVideoPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        // The pending auto-start and the timer are cancelled before the player is released, so
        // neither can reach a released player.
        handler.removeCallbacks(delayPlayRunnable);
        stopTrackPlay();
        playerVideoView.release();
        super.onDestroy();
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
        MediaStoreManager.getInstance(this).cancelAll();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initVariable() {
        dialogUtils = new DialogUtils();
        // Not cancelable, so it stays up from the save's onStart until onSuccess or onFailed
        // dismisses it.
        roundProgressDialog = dialogUtils.getCustomProgressDialog(this);
        roundProgressDialog.setCancelable(false);
        // Made during onCreate on the main thread, so delayPlayRunnable runs on the main thread.
        handler = new Handler();
        delayPlayRunnable = new DelayPlayRunnable();
    }

    @Override
    public void setListener() {
        editLayout.setOnEditListenr(this);
        playerVideoView.setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onPrepared(String url, Object... objects) {
                // Prepared or resumed playback restarts the once-a-second car follow;
                // startTrackPlay returns at once while no trackOption exists yet.
                startTrackPlay();
            }

            @Override
            public void onClickResume(String url, Object... objects) {
                startTrackPlay();
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                // Played to the end: the speed goes back to 0 and the car stops following
                mSpeed = 0;
                setCurrentSpeed();
                stopTrackPlay();
            }
        });
    }

    @Override
    public void initData() {
        editLayout.saveTv.setBackgroundResource(R.mipmap.save_enable_true);
        editLayout.shareTv.setBackgroundResource(R.mipmap.share_enable_true);
        editLayout.deleteTv.setBackgroundResource(R.mipmap.delete_enable_true);
        // typeMap 1 is Google, whose track option waits for mapSettingCompleted; else Gaode
        if (MyApplication.typeMap == 1) {
            mapView = new GoogleMapView(this, mapContainerRl, MyApplication.getLocationClient());
            mapView.mapSetting(this);
        } else {
            mapView = new GaodeMapView(this, mapContainerRl, MyApplication.getLocationClient());
            mapView.mapSetting(null);
            // Gaode's map is usable at once, so its track option is made here and drawTrack can
            // use it as soon as the list arrives.
            trackOption = new GaodeTrackOption(((GaodeMapView) mapView).getMap(), this);
        }
        // The map only shows recorded tracks, so live location stays off.
        mapView.setLocationEnable(false);
        videoListRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * true shows the map and a fresh speed label, false hides both behind the default background;
     * drawTrack chooses it per video.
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

    @OnClick(R.id.tv_back)
    public void back() {
        handler.removeCallbacks(delayPlayRunnable);
        stopTrackPlay();
        playerVideoView.release();
        finish();
    }

    @OnClick(R.id.tv_speed)
    public void switchSpeedUnit() {
        // Flips the stored unit (0 mph, 1 km/h) and shows the speed in the new one
        SpUtils.putInt("speed_uint", SpUtils.getInt("speed_uint", 0) == 0 ? 1 : 0);
        // Example: a stored 0 becomes 1, so a speed of 50 km/h that read 31.00 mph now reads 50.00
        // km/h.
        setCurrentSpeed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(PlayVideoDataEvent event) {
        this.videoBeanList = event.bean;
        // Both start at the intent's position, 0 when absent, so the opening video is the one
        // delayPlay starts on its own.
        autoPlayPosition = currentPosition = getIntent().getIntExtra("position", 0);
        slideSelectView = new SlideSelectView(this, videoListRv, 9, videoBeanList.size(), currentPosition);
        thumbnailListAdapter = new ThumbnailListAdapter(this, videoBeanList, slideSelectView);
        thumbnailListAdapter.setOnThumbnailListItemClickListener(this);
        videoListRv.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.HORIZONTAL));
        videoListRv.setAdapter(thumbnailListAdapter);
        slideSelectView.setOnScrollSelectListener(this);
        listContainerFL.addView(slideSelectView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The player is loaded before updateTitleAndTrack, whose drawTrack schedules the delayed
        // start of this video.
        setUpPlayer(currentPosition);
        updateTitleAndTrack(currentPosition);
    }

    private void setUpPlayer(int position) {
        // Loads the path without play-while-caching and uses the file name as the player's title;
        // nothing plays until startPlayLogic.
        playerVideoView.setUp(videoBeanList.get(position).getPath(), false, videoBeanList.get(position).getName());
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
                // The path is read before removal because the scan below still needs it after the
                // list entry is gone.
                String path = videoBeanList.get(currentPosition).getPath();
                boolean deleted = new File(path).delete();
                // The GPS side-file goes with the video
                new File(DownLoadManager.getInstance().getGpsPathByDownloadPath(path)).delete();
                // When the video file could not be deleted, the list, adapter and position stay as
                // they were and no message is shown.
                if (deleted) {
                    videoBeanList.remove(currentPosition);
                    int realItemPosition = slideSelectView.getRealItemPosition(currentPosition);
                    int realItemCount = slideSelectView.getRealItemCount(videoBeanList.size());
                    thumbnailListAdapter.notifyItemRemoved(realItemPosition);
                    // Rows after the removed one are rebound so their positions move down by one.
                    thumbnailListAdapter.notifyItemRangeChanged(realItemPosition, realItemCount - realItemPosition);
                    slideSelectView.setRightItemCount(videoBeanList.size());
                    // The scan's answer comes to onScanCompleted, which closes the screen once the
                    // list is empty.
                    MediaScannerConnection.scanFile(PlayVideoActivity.this, new String[]{path}, null, PlayVideoActivity.this);
                    // Result code 200 goes to whichever screen started this one.
                    setResult(200);
                    // Deleting the last item selects the new last one; the only one leaves -1
                    if (currentPosition == videoBeanList.size()) {
                        // Example: deleting index 2 of 3 leaves size 2, so the index becomes 1;
                        // deleting index 0 of 1 leaves size 0 and the index -1.
                        currentPosition--;
                    }
                    if (currentPosition != -1) {
                        // The index now names the video that followed the deleted one, or the new
                        // last one, and it is loaded in place of the deleted video.
                        resetPlayerAndRefreshUi(currentPosition);
                    }
                    Toast.makeText(PlayVideoActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                }
            }
        }).show();
    }

    @Override
    public void share() {
        // The timer and player stop before the edit screen opens, so playback doesn't continue
        // behind it.
        stopTrackPlay();
        playerVideoView.release();
        if (videoBeanList.get(currentPosition).getPath() != null) {
            ActivityUtils.jumpActivity(this, VideoEditActivity.class,
                    new String[]{"video_url", videoBeanList.get(currentPosition).getPath(), "video_resolution", videoBeanList.get(currentPosition).getResolution()});
        }
    }

    @Override
    public void save() {
        if (videoBeanList.get(currentPosition).getPath() != null) {
            // The copy into the album runs through MediaStoreManager; progress reports are ignored
            // and only the dialog and the success toast react.
            MediaStoreManager.getInstance(this).addVideoToAlbum(videoBeanList.get(currentPosition).getPath(), new MediaStoreSaveCallBack() {
                @Override
                public void onStart() {
                    roundProgressDialog.show();
                }

                @Override
                public void onProgress(int progress, int max) {
                }

                @Override
                public void onSuccess() {
                    roundProgressDialog.dismiss();
                    Toast.makeText(PlayVideoActivity.this, R.string.video_saved, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed(String e) {
                    roundProgressDialog.dismiss();
                }
            });
        }
    }

    private void drawTrack() {
        // The old timer stops first so it cannot move the car on the track about to be drawn.
        stopTrackPlay();
        VideoBean videoBean = videoBeanList.get(currentPosition);
        // Scheduled before the checks, so a waiting video still starts when no track can be drawn.
        delayPlay();
        if (PermissionUtil.checkExternalStorage(this) && null != trackOption) {
            // The GPS side-file comes first, else the phone's records over the video's time
            String trackFilePath = DownLoadManager.getInstance().getGpsPathByDownloadPath(videoBean.getPath());
            if (trackOption.isExistMapFile(trackFilePath)) {
                updateMapVisibility(true);
                trackOption.drawTrackOfMap(trackFilePath);
            } else {
                boolean existTrackRecord = trackOption.isExistTrackRecord(videoBean.getFileCreateTime());
                updateMapVisibility(existTrackRecord);
                // The file's create time is the start of the track window; a null date draws
                // nothing.
                Date date = DateUtils.getDate(videoBean.getFileCreateTime(), true, true, true, true, 0);
                if (existTrackRecord && date != null) {
                    long duration = videoBean.getDuration() == null ? 0 : videoBean.getDuration();
                    // Example: a start of T ms and a duration of 60000 draws the records from T to
                    // T+60000; a null duration gives the window T to T.
                    trackOption.drawTrack(date.getTime(), date.getTime() + duration);
                }
            }
        }
    }

    // Starts the video 100 ms later when it's the one waiting to start on its own
    private void delayPlay() {
        if (autoPlayPosition == currentPosition) {
            // Posting the same runnable more than once is harmless: the first run sets
            // autoPlayPosition to -1 and later runs skip.
            handler.postDelayed(delayPlayRunnable, 100);
        }
    }

    class DelayPlayRunnable implements Runnable {
        @Override
        public void run() {
            // The position check also drops the start if the user scrolled to another video during
            // the delay.
            if (null != playerVideoView && autoPlayPosition == currentPosition) {
                playerVideoView.startPlayLogic();
                startTrackPlay();
                // -1 matches no index, so later delayPlay calls from onDrawComplete or a redraw
                // don't start it again.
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

    // Each second moves the car to the video's time on the track and shows its speed
    private void startTrackPlay() {
        if (null == trackOption) {
            return;
        }
        stopTrackPlay();
        // A new Timer each time, since a cancelled java.util.Timer cannot be scheduled again.
        trackPlayTimer = new Timer();
        trackPlayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on the Timer's own thread, so the work moves to the UI thread
                // where the player and views are used.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Guards a tick that arrives after a delete shrank the list or left the
                        // index at -1.
                        if (null == playerVideoView || currentPosition < 0 || currentPosition >= videoBeanList.size()) {
                            return;
                        }
                        Date date = DateUtils.getDate(videoBeanList.get(currentPosition).getFileCreateTime(), true, true, true, true, 0);
                        if (date != null) {
                            // Example: a clip created at T ms and played 5000 ms in moves the car
                            // to the record at T+5000.
                            trackOption.playbackCarMoveTrack(date.getTime() + playerVideoView.getCurrentPositionWhenPlaying());
                            mSpeed = (float) trackOption.getCurrentPlaybackCarSpeed();
                            setCurrentSpeed();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * 0 or unset shows km/h times 0.62 as mph with two decimals, so 80 km/h reads 49.60; 1 shows
     * the km/h value as it is.
     */
    private void setCurrentSpeed() {
        String s;
        if (SpUtils.getInt("speed_uint", 0) == 0) {
            s = String.format("%.2f", (float) (mSpeed * 0.62)) + " " + getString(R.string.mile_hour);
        } else {
            s = String.format("%.2f", mSpeed) + " " + getString(R.string.km_hour);
        }
        speedTv.setText(s);
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        // Nothing left to play: the screen closes (on the main thread, the scan answers on its own)
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoBeanList.isEmpty()) {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key gets the same cleanup as the on-screen back button before the default
            // key handling runs.
            handler.removeCallbacks(delayPlayRunnable);
            stopTrackPlay();
            playerVideoView.release();
        }
        return super.onKeyDown(keyCode, event);
    }

    //=========================map and track callbacks
    @Override
    public void mapSettingCompleted() {
        // Google's map is ready only now, so its track option is made here; the track is drawn at
        // once if the list came first, else onMessageEvent draws it later.
        trackOption = new GoogleTrackOption(((GoogleMapView) mapView).getMap(), this);
        if (videoBeanList != null && currentPosition >= 0) {
            drawTrack();
        }
    }

    @Override
    public void mapSettingError() {
        // Without a map the waiting video still starts
        delayPlay();
    }

    @Override
    public void onDrawComplete() {
        // A finished track releases the waiting video, which starts only if it is still the
        // auto-start one.
        delayPlay();
    }

    @Override
    public void onItemSelected(int position, boolean notify) {
        // Scrolling switches the video without playing it
        if (position != this.currentPosition) {
            this.currentPosition = position;
            resetPlayerAndRefreshUi(position);
        }
    }

    @Override
    public void onItemClick(int position) {
        // A tap switches and plays
        if (position != this.currentPosition) {
            this.currentPosition = position;
            // Marking it as the auto-start position makes the delayPlay in drawTrack start it.
            autoPlayPosition = position;
            // Moves the slide view to the tapped row; onItemSelected comes from the slide view
            // itself and doesn't need this.
            slideSelectView.setSelectItem(position);
            resetPlayerAndRefreshUi(position);
        }
    }

    private void resetPlayerAndRefreshUi(int position) {
        // Releasing first stops the old video before the new path is set.
        playerVideoView.release();
        setUpPlayer(position);
        updateTitleAndTrack(position);
    }

    private void updateTitleAndTrack(int position) {
        drawTrack();
        // Speed resets to 0 so the label doesn't keep the previous video's last value until the
        // next tick.
        mSpeed = 0;
        setCurrentSpeed();
        // fileCreateTime is both the title and the track time; without it the file name minus its
        // extension is shown, e.g. clip01.mp4 gives clip01.
        String createTime = videoBeanList.get(position).fileCreateTime;
        if (createTime == null) {
            String name = videoBeanList.get(position).getName();
            createTime = name.substring(0, name.lastIndexOf("."));
        }
        // The counter is 1-based: index 0 of 5 reads 1/5.
        rightTv3.setText(position + 1 + "/" + videoBeanList.size());
        titleTv.setText(createTime);
    }
}
