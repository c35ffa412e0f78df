/*
 * Shows one photo full size with a horizontal thumbnail strip and a slide selector, and lets the
 * user share the current photo. The photo list arrives as a sticky PreviewSharePhotoEvent once
 * initData registers with EventBus, while the starting index comes from the "position" intent
 * string. onMessageEvent builds the strip and selector and draws the first photo. Thumbnail clicks
 * and selector scrolls both move currentPosition and redraw through updateTitleAndPhoto. Sharing
 * goes through ShareHelper, and onResume reconnects Wi-Fi when MyApplication.isShare is set.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.GlideApp;
import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.event.PreviewSharePhotoEvent;
import cn.renlario.aonicardv.manager.ShareHelper;
import cn.renlario.aonicardv.manager.WiFiHelper;
import cn.renlario.aonicardv.module.adpter.PreviewPhotoThumbnailListAdapter;
import cn.renlario.aonicardv.module.adpter.listener.OnThumbnailListItemClickListener;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.widget.AutoScrollRecycleView;
import cn.renlario.aonicardv.widget.DividerItemDecoration;
import cn.renlario.aonicardv.widget.SlideSelectView;
import cn.renlario.aonicardv.widget.ZoomImageView;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 照片预览，分享
 */
public class PreviewSharePhotoActivity extends BaseActivity implements View.OnClickListener, OnThumbnailListItemClickListener, SlideSelectView.OnScrollSelectListener{

    @BindView(R.id.iv_photo)
    ZoomImageView photoIv;
    @BindView(R.id.rv_photo_list)
    AutoScrollRecycleView photoListRv;
    @BindView(R.id.fl_list_container)
    FrameLayout listContainerFL;
    @BindView(R.id.tv_right_text2)
    TextView rightText2Tv;
    @BindView(R.id.tv_title)
    TextView titleTv;
    private SlideSelectView slideSelectView;
    private PreviewPhotoThumbnailListAdapter thumbnailListAdapter;
    private List<PhotoBean> photoBeanList;
    /**
     * Index into photoBeanList of the photo on screen; both selection paths and share() read it.
     */
    private int currentPosition;
    /**
     * Intent extra; any value other than "local" makes closeShareByType open MainActivity.
     */
    private String type;
    @BindView(R.id.tv_photo_share)
    TextView mTvPhotoShare;
    /**
     * Set by share() and read by onClick to build the send intent.
     */
    private String photoPath;

    @Override
    public void initVariable() {
        // Horizontal strip; photoListRv must already be bound when this runs.
        photoListRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_preview_share_photo);
        // The layout is set before super.onCreate, so it already exists while the base class's
        // onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reconnecting, so the stored SSID and password are used once
        // per set flag.
        if (MyApplication.isShare) {
            MyApplication.isShare = false;
            WiFiHelper.getInstance(this).connectWiFi(MyApplication.wifiSSID,MyApplication.wifiPassword);
        }
    }

    @Override
    public void initData() {
        // Sticky subscription: an event posted before this call is still delivered, on the main
        // thread, as soon as registration happens.
        EventBus.getDefault().register(this);
        rightText2Tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void setListener() {
    }

    @OnClick(R.id.tv_back)
    public void back(){
        finish();
    }

    @OnClick(R.id.tv_photo_share)
    public void share() {
        // Disabled for 500 ms so quick repeated taps do not open several share sheets.
        mTvPhotoShare.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvPhotoShare.setEnabled(true);
            }
        }, 500);
        // Relies on onMessageEvent having set photoBeanList; a photo with no path is not shared.
        photoPath = photoBeanList.get(currentPosition).getPath();
        if (photoPath == null) {
            return;
        }
        ShareHelper.getInstance(this).ShowImageShare(null,photoPath, findViewById(R.id.ll_root));
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(PreviewSharePhotoEvent event) {
        photoBeanList = event.photoBeanList;
        // The "position" extra must be a decimal string; Integer.valueOf throws for null or
        // non-numeric text.
        currentPosition = Integer.valueOf(getIntent().getStringExtra("position"));

        // The selector spans photoListRv over the whole list and starts at the intent's index.
        slideSelectView = new SlideSelectView(this, photoListRv, 9, photoBeanList.size(), currentPosition);
        thumbnailListAdapter = new PreviewPhotoThumbnailListAdapter(this, photoBeanList, slideSelectView);
        thumbnailListAdapter.setOnThumbnailListItemClickListener(this);
        photoListRv.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.HORIZONTAL));
        photoListRv.setAdapter(thumbnailListAdapter);
        slideSelectView.setOnScrollSelectListener(this);
        // The selector covers the whole list container.
        listContainerFL.addView(slideSelectView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        updateTitleAndPhoto(currentPosition);
    }

    private void updateTitleAndPhoto(int currentPosition) {
        // The counter is set only for more than one photo; for index 2 of 5 it reads "3/5".
        if(photoBeanList.size()>1){
            rightText2Tv.setText((currentPosition + 1) + "/" + photoBeanList.size());
        }
        PhotoBean photoBean = photoBeanList.get(currentPosition);
        String path = photoBean.getPath();
        // Loads into a plain target so the drawable is set on the zoom view directly, with the
        // loading image shown until then.
        GlideApp
                .with(this)
                .load(path)
                .placeholder(R.mipmap.image_loading)
                .into(new SimpleTarget<Drawable>(){
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        photoIv.setImageDrawable(resource);
                    }
                });
        String fileTime = photoBean.getFileCreateTime();
        // Falls back to the EXIF time when the bean carries no creation time.
        if(fileTime==null){
            fileTime = CacheManager.getMediaInfoFromExif(path).file_time;
        }
        titleTv.setText(fileTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the share flag so onResume of a later screen does not reconnect Wi-Fi, and ends
        // the EventBus registration from initData.
        MyApplication.isShare = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Opens MainActivity first unless type is "local", then shows the system share chooser for
        // photoPath.
        closeShareByType();
        //隐式意图分享图片
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        File file = new File(photoPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, "cn.renlario.aonicardv.roaddrive.fileprovider", file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.system_share)));
    }

    private void closeShareByType() {
        if (!"local".equals(type)) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    public void onItemClick(int position) {
        // Ignores the current item; a click also moves the selector, whereas onItemSelected skips
        // that because the selector reported the change itself.
        if(position==currentPosition)return;
        currentPosition = position;
        slideSelectView.setSelectItem(currentPosition);
        updateTitleAndPhoto(currentPosition);
    }

    @Override
    public void onItemSelected(int position, boolean scroll) {
        if(position==currentPosition)return;
        currentPosition = position;
        updateTitleAndPhoto(currentPosition);
    }
}
