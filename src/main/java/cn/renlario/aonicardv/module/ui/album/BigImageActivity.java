/*
 * Shows one photo at a time from a list handed over in a sticky BigImageDataEvent. Below it sit a
 * horizontal thumbnail strip with a SlideSelectView overlaid, and a map that marks where the photo
 * was taken when a track record exists for its creation time. The field currentPosition indexes
 * photoBeanList and is shared by the title, the image, the map and the delete, share and save
 * actions coming from EditLayout, while thumbnail taps and slide selections move it. The map is
 * Google or Gaode depending on MyApplication.typeMap, and the activity's lifecycle calls are
 * forwarded to it.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.GlideApp;
import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.event.BigImageDataEvent;
import cn.renlario.aonicardv.manager.ShareHelper;
import cn.renlario.aonicardv.manager.WiFiHelper;
import cn.renlario.aonicardv.module.adpter.album.ThumbnailListAdapter;
import cn.renlario.aonicardv.module.adpter.listener.OnThumbnailListItemClickListener;
import cn.renlario.aonicardv.module.map.location.GaodeMapView;
import cn.renlario.aonicardv.module.map.location.GoogleMapView;
import cn.renlario.aonicardv.module.map.location.MapSettingCompleteCallBack;
import cn.renlario.aonicardv.module.map.location.MapView;
import cn.renlario.aonicardv.module.map.track.BaseTrackOption;
import cn.renlario.aonicardv.module.map.track.GaodeTrackOption;
import cn.renlario.aonicardv.module.map.track.GoogleTrackOption;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.DateUtils;
import cn.renlario.aonicardv.util.DialogUtils;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.mediastore.MediaStoreManager;
import cn.renlario.aonicardv.util.mediastore.MediaStoreSaveCallBack;
import cn.renlario.aonicardv.util.permission.PermissionUtil;
import cn.renlario.aonicardv.widget.AutoScrollRecycleView;
import cn.renlario.aonicardv.widget.DividerItemDecoration;
import cn.renlario.aonicardv.widget.EditLayout;
import cn.renlario.aonicardv.widget.SharePopupwindow;
import cn.renlario.aonicardv.widget.SlideSelectView;
import cn.renlario.aonicardv.widget.ZoomImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BigImageActivity extends BaseActivity implements EditLayout.OnEditListener, MapSettingCompleteCallBack, OnThumbnailListItemClickListener, SlideSelectView.OnScrollSelectListener {

  private String photoPath;

  @BindView(R.id.tv_right_text)
  TextView rightTv3;

  @BindView(R.id.tv_title)
  TextView titleTv;

  @BindView(R.id.rl_title)
  RelativeLayout titleRl;

  @BindView(R.id.rl_edit_layout)
  EditLayout editLayout;

  @BindView(R.id.rl_map_container)
  RelativeLayout mapContainerRl;

  @BindView(R.id.ll_map_default_bg)
  LinearLayout mapDefaultBgLL;

  @BindView(R.id.iv_photo)
  ZoomImageView photoIv;

  @BindView(R.id.rv_photo_list)
  AutoScrollRecycleView photoListRv;

  @BindView(R.id.fl_list_container)
  FrameLayout listContainerFL;

  private MapView mapView;

  private List<PhotoBean> photoBeanList;

  /**
   * Index into photoBeanList of the photo on screen; markerLocation and the delete handler pull it
   * back by one when it equals the list size.
   */
  private int currentPosition;

  private SharePopupwindow mSharePopWindow;


  private DialogUtils dialogUtils;
  private Dialog roundProgressDialog;
  private WeakReference shareWeakReference;

  /**
   * Set straight away for Gaode maps, but for Google maps only once mapSettingCompleted runs, so
   * until then markerLocation leaves the map alone.
   */
  public BaseTrackOption trackOption;
  private SlideSelectView slideSelectView;
  private ThumbnailListAdapter thumbnailListAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before super.onCreate, and mapView.onCreate below needs mapView to exist
    // already, which initData provides.
    setContentView(R.layout.activity_big_image);
    super.onCreate(savedInstanceState);
    mapView.onCreate(this, savedInstanceState);
    // Registering hands over any sticky BigImageDataEvent that was already posted, so the list and
    // thumbnails are set up at this point if the event came before this activity.
    EventBus.getDefault().register(this);
    setLayoutHeight();
  }

  @Override
  public void initVariable() {
    dialogUtils = new DialogUtils();
    roundProgressDialog = dialogUtils.getCustomProgressDialog(this);
    // Not cancelable, so the user cannot close it during a save; save() dismisses it on success or
    // failure.
    roundProgressDialog.setCancelable(false);
    shareWeakReference = new WeakReference(this);
  }

  @Override
  public void setListener() {
    editLayout.setOnEditListenr(this);
  }

  private void setLayoutHeight() {
    // The cast requires the photo view to sit in a LinearLayout. The width is the screen width and
    // the height keeps 16:9 with integer division, e.g. a 1080 px width gives 1080*9/16 = 607 px.
    LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) photoIv.getLayoutParams();
    layout.width = getResources().getDisplayMetrics().widthPixels;
    layout.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
    photoIv.setLayoutParams(layout);
  }

  @Override
  public void initData() {
    editLayout.shareTv.setBackgroundResource(R.mipmap.share_enable_true);
    editLayout.saveTv.setBackgroundResource(R.mipmap.save_enable_true);
    editLayout.deleteTv.setBackgroundResource(R.mipmap.delete_enable_true);
    // A value of 1 selects Google Maps, which reports readiness through mapSettingCompleted; any
    // other value selects Gaode, whose track helper is built immediately.
    if (MyApplication.typeMap == 1) {
      mapView = new GoogleMapView(this, mapContainerRl, MyApplication.getLocationClient());
      mapView.mapSetting(this);
    } else {
      mapView = new GaodeMapView(this, mapContainerRl, MyApplication.getLocationClient());
      mapView.mapSetting(null);
      trackOption = new GaodeTrackOption(((GaodeMapView) mapView).getMap(), null);
    }
    mapView.setLocationEnable(false);
    photoListRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
  }

  @Override
  protected void onResume() {
    super.onResume();
    mapView.onResume();
    // The flag is cleared before reconnecting, so the stored Wi-Fi network is joined once each
    // time the flag is set rather than on every resume.
    if (MyApplication.isShare) {
      MyApplication.isShare = false;
      WiFiHelper.getInstance(this).connectWiFi(MyApplication.wifiSSID, MyApplication.wifiPassword);
    }
  }

  /**
   * Shows the map when the current photo has a track record and the placeholder background
   * otherwise, so exactly one of the two is visible.
   */
  private void updateMapVisibility(boolean exists) {
    if (exists) {
      mapContainerRl.setVisibility(View.VISIBLE);
      mapDefaultBgLL.setVisibility(View.GONE);
    } else {
      mapContainerRl.setVisibility(View.GONE);
      mapDefaultBgLL.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    mapView.onSaveInstanceState(savedInstanceState);
  }

  @Override
  protected void onPause() {
    super.onPause();
    mapView.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    mapView.onStop();
  }

  @OnClick(R.id.tv_back)
  public void back() {
    finish();
  }

  /**
   * Runs on the main thread. The starting index comes from the launching intent's "position"
   * extra, defaults to 0 when that extra is absent, and must lie within the list.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onMessageEvent(BigImageDataEvent event) {
    photoBeanList = event.photoBeanList;
    LogUtil.e(TAG, "---------photoBeanList---------:" + photoBeanList.size());
    Intent intent = getIntent();
    currentPosition = intent.getIntExtra("position", 0);
    slideSelectView = new SlideSelectView(this, photoListRv, 9, photoBeanList.size(), currentPosition);
    thumbnailListAdapter = new ThumbnailListAdapter(this, photoBeanList, slideSelectView);
    thumbnailListAdapter.setOnThumbnailListItemClickListener(this);
    photoListRv.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.HORIZONTAL));
    photoListRv.setAdapter(thumbnailListAdapter);
    slideSelectView.setOnScrollSelectListener(this);
    listContainerFL.addView(slideSelectView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    updateTitleAndTrackAndPhoto(currentPosition);
  }

  /**
   * Refreshes the counter, title and image for position, but markerLocation reads the field
   * currentPosition, so callers set that field to the same index first.
   */
  private void updateTitleAndTrackAndPhoto(int position) {
    updateTitleAndName(position);
    LogUtil.e("llcTest", "-------path-------:" + photoBeanList.get(position).getPath());
    // Glide loads asynchronously, and the drawable reaches photoIv only in onResourceReady after
    // the load finishes.
    GlideApp.with(this)
        .load(photoBeanList.get(position).getPath())
        .placeholder(R.mipmap.image_loading)
        .into(new SimpleTarget<Drawable>() {
          @Override
          public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            photoIv.setImageDrawable(resource);
          }
        });
    markerLocation();
  }

  private void markerLocation() {
    LogUtil.e("llcTest", "--------markerLocation------:");
    // An index one past the end is pulled back to the last photo; for example, with a list size of
    // 5, index 5 becomes 4.
    if (currentPosition == photoBeanList.size()) {
      currentPosition--;
    }
    PhotoBean photoBean = photoBeanList.get(currentPosition);
    // Without external-storage permission, or before trackOption exists, the map visibility stays
    // as it was.
    if (PermissionUtil.checkExternalStorage(this)) {
      if (trackOption != null && photoBean != null) {
        boolean exists = trackOption.isExistTrackRecord(photoBean.getFileCreateTime());
        LogUtil.e("llcTest", "--------markerLocation---exits---:" + exists);
        updateMapVisibility(exists);
        if (exists) {
          // The creation time is converted to epoch milliseconds, which is the value
          // markerTakePhotoLocation receives.
          long start = DateUtils.getDate(photoBean.getFileCreateTime(), true, true, true, true, 0).getTime();
          LogUtil.e("llcTest", "--------markerLocation---startTime---:" + start);
          trackOption.markerTakePhotoLocation(start);
        }
      }
    }
  }

  /**
   * The counter is 1-based because the int addition runs before string concatenation, so index 2
   * of 10 photos shows "3/10".
   */
  private void updateTitleAndName(int currentPosition) {
    //最右边显示张数
    rightTv3.setText(currentPosition + 1 + "/" + photoBeanList.size());
    //中间显示的名字，特殊情况可能拿不到创建时间
    String name = photoBeanList.get(currentPosition).fileCreateTime;
    // Without a creation time, the title falls back to the file name up to its last dot, e.g.
    // "clip.jpg" becomes "clip".
    if (name == null) {
      String fileName = photoBeanList.get(currentPosition).getName();
      name = fileName.substring(0, fileName.lastIndexOf("."));
    }
    titleTv.setText(name);
  }

  @Override
  public void delete() {
    dialogUtils.getAlertDialog(this)
        .setMessage(getString(R.string.play_delete_hint))
        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
          }
        })
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int i) {
            dialog.dismiss();
            String path = photoBeanList.get(currentPosition).getPath();
            boolean delete = new File(path).delete();
            // Result code 200 is set whether or not the file was actually deleted.
            setResult(200);
            if (delete) {
              photoBeanList.remove(currentPosition);
              // Adapter positions come from slideSelectView, which maps list indexes to the
              // strip's real item positions, and every item from the removed one to the end is
              // rebound so its index stays correct.
              int startPosition = slideSelectView.getRealItemPosition(currentPosition);
              int itemCount = slideSelectView.getRealItemCount(photoBeanList.size());
              thumbnailListAdapter.notifyItemRemoved(startPosition);
              thumbnailListAdapter.notifyItemRangeChanged(startPosition, itemCount - startPosition);
              slideSelectView.setRightItemCount(photoBeanList.size());
              // Rescanning the deleted path lets the media store drop its entry for the file.
              MediaScannerConnection.scanFile(MyApplication.getInstance(), new String[]{path}, null, null);
              if (photoBeanList.size() > 0) {
                // Deleting the last photo moves to the new last one, e.g. removing index 2 of 3
                // leaves size 2 and index 1; an empty list closes the activity instead.
                if (currentPosition == photoBeanList.size()) {
                  currentPosition--;
                }
                updateTitleAndTrackAndPhoto(currentPosition);
                if (PermissionUtil.checkExternalStorage(BigImageActivity.this) && trackOption != null && photoBeanList.get(currentPosition) != null) {
                  boolean exists = trackOption.isExistTrackRecord(photoBeanList.get(currentPosition).getFileCreateTime());
                  updateMapVisibility(exists);
                }
              } else {
                finish();
              }
              Toast.makeText(BigImageActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
            }
          }
        })
        .show();
  }

  private void ShowImageShare(String pathTitle, String pathImage) {
    mSharePopWindow = null;
    mSharePopWindow = new SharePopupwindow(this, 0,
        pathTitle, pathImage, null, null, 0);
    mSharePopWindow.showPopupWindow(findViewById(R.id.ll_root));
  }

  @Override
  public void share() {
    // Does nothing until the event has supplied a non-empty list.
    if (photoBeanList != null && photoBeanList.size() > 0) {
      photoPath = photoBeanList.get(currentPosition).getPath();
      if (photoPath != null) {
        ShareHelper.getInstance(this).ShowImageShare(null, photoPath, findViewById(R.id.ll_root));
      }
    }
  }

  @Override
  public void save() {
    if (photoBeanList != null && photoBeanList.size() > 0) {
      photoPath = photoBeanList.get(currentPosition).getPath();
      if (photoPath != null) {
        // Copies the photo into the system album. The progress dialog opens in onStart and closes
        // on success or failure, and only success shows a toast.
        MediaStoreManager.getInstance(this).addPictureToAlbum(photoPath, new MediaStoreSaveCallBack() {
          @Override
          public void onStart() {
            if (roundProgressDialog != null) {
              roundProgressDialog.show();
            }
          }

          @Override
          public void onSuccess() {
            if (roundProgressDialog != null) {
              roundProgressDialog.dismiss();
            }
            Toast.makeText(BigImageActivity.this, R.string.photo_saved, Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onFailed(String failedReason) {
            if (roundProgressDialog != null) {
              roundProgressDialog.dismiss();
            }
          }

          @Override
          public void onProgress(int progress, int max) {
          }
        });
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mapView.onDestroy();
    // Clearing isShare means a Wi-Fi reconnect still pending from sharing is dropped when this
    // activity ends.
    MyApplication.isShare = false;
    MediaStoreManager.getInstance(this).cancelAll();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void mapSettingError() {

  }

  /**
   * Only the Google map receives this activity as its callback. Once that map is ready, the track
   * helper is built and the current photo is marked.
   */
  @Override
  public void mapSettingCompleted() {
    trackOption = new GoogleTrackOption(((GoogleMapView) mapView).getMap(), null);
    markerLocation();
  }

  /**
   * A tap on a different thumbnail also moves the slide selection to it, and tapping the photo
   * already shown does nothing.
   */
  @Override
  public void onItemClick(int currentPosition) {
    if (currentPosition != this.currentPosition) {
      this.currentPosition = currentPosition;
      slideSelectView.setSelectItem(currentPosition);
      updateTitleAndTrackAndPhoto(currentPosition);
    }
  }

  /**
   * Unlike onItemClick, this does not set the slide view's selection; only the index and the
   * display change.
   */
  @Override
  public void onItemSelected(int currentPosition, boolean isSelected) {
    if (currentPosition != this.currentPosition) {
      this.currentPosition = currentPosition;
      updateTitleAndTrackAndPhoto(currentPosition);
    }
  }
}
