/*
 * Loads the downloaded videos from the Normal and Urgent folders once the storage permission is
 * held or granted. It then posts a message so the grid is filled later on the main looper. On that
 * message it groups the list by date into decorationBeanList, installs a grid layout whose span
 * lookup and item decoration read those groups, and only then gives the same list to the adapter.
 * Adapter positions therefore index videoBeanList directly. A tap starts VideoEditActivity with
 * the chosen file's path and resolution as String extras.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.AlbumBean;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.module.adpter.listener.OnAlbumItemClickListener;
import cn.renlario.aonicardv.module.adpter.plus.SelectVideoAdapter;
import cn.renlario.aonicardv.module.ui.VideoEditActivity;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.net.download.DownLoadManager;
import cn.renlario.aonicardv.util.ActivityUtils;
import cn.renlario.aonicardv.util.AoniBeanDecorationUtils;
import cn.renlario.aonicardv.util.permission.PermissionUtil;
import cn.renlario.aonicardv.util.ui.VideoUtils;
import cn.renlario.aonicardv.widget.AlbumDecoration;
import cn.renlario.aonicardv.widget.CustomDialog;

import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the local videos (normal and emergency) in a grid grouped by date, as ChoosePhotoActivity
 * does for photos. Tapping a video opens the editor to cut the part to share.
 */
public class SelectVideoActivity extends BaseActivity implements OnAlbumItemClickListener {
    private RecyclerView videoRv;//视频列表控件
    private LinearLayout emptyLL;//空白图层
    private ImageView loadingIv;//加载控件

    private AlbumDecoration decoration;//列表分割控件
    private SelectVideoAdapter videoAdapter;
    public List<AlbumDecoration.DecorationBean> decorationBeanList;//装饰列表，适配器读取
    private List<VideoBean> videoBeanList;//本地视频列表
    private CustomDialog mStorageDialog;
    private final String[] mExternalStoragePremission = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private final int MSG_GETINFO_SUSSCES = 200;//加载成功

    /**
     * Created at field initialisation with no Looper argument, so it is tied to the main thread,
     * where Android creates activities, and handleMessage runs there. The isDestroyed check stops
     * view updates once the activity has gone.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GETINFO_SUSSCES && !isDestroyed()) {
                loadingIv.setVisibility(View.GONE);
                if (videoBeanList == null || videoBeanList.isEmpty()) {//显示空白图层
                    emptyLL.setVisibility(View.VISIBLE);
                } else {
                    emptyLL.setVisibility(View.GONE);
                    // The decorations go first: the adapter reads decorationBeanList when binding
                    setDecoration();
                    videoAdapter.setData(videoBeanList);
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_video);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initVariable() {
        videoRv = findViewById(R.id.rv_video);
        emptyLL = findViewById(R.id.ll_empty);
        loadingIv = findViewById(R.id.iv_loading);
        videoAdapter = new SelectVideoAdapter(this);
    }

    @Override
    public void initData() {
        Glide.with(this).load(R.mipmap.loading).into(loadingIv);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.plus_select_video_title));
        // This plain three-column manager only serves until setDecoration swaps in one with a span
        // lookup.
        videoRv.setLayoutManager(new GridLayoutManager(this, 3));
        videoRv.setAdapter(videoAdapter);
        getData();
    }

    @Override
    public void setListener() {
        videoAdapter.setOnItemClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each DecorationBean records where a date group starts in videoBeanList, its date and its
     * video count. Take groups of 4 and 2 videos. Position 3 is the last of the first group at
     * index 3 and spans 3 - 3 % 3 = 3 columns, a whole row. Position 5 spans 3 - 1 = 2, so each
     * date begins on a fresh row.
     */
    private void setDecoration() {
        List<AlbumBean> result = AlbumBean.getClassifyAlbumBeanByVideoBean(videoBeanList);
        decorationBeanList = new ArrayList<>();
        for (AlbumBean bean : result) {
            decorationBeanList.add(new AlbumDecoration.DecorationBean(bean.getPosition(), bean.getDate(), bean.getVideoBeanList().size()));
        }
        // A fresh manager on every reload replaces the one from initData or an earlier call; its
        // lookup reads the decorationBeanList field on each call, so it sees the latest groups.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return AoniBeanDecorationUtils.getSpanSize(decorationBeanList, position);
            }
        });
        // Replace the previous decoration, else each reload stacks another
        if (decoration != null) {
            videoRv.removeItemDecoration(decoration);
        }
        decoration = new AlbumDecoration(decorationBeanList);
        videoRv.setLayoutManager(manager);
        videoRv.addItemDecoration(decoration);
    }

    // Normal and emergency videos together, newest first
    private List<VideoBean> loadVideos() {
        List<VideoBean> list = new ArrayList<>(VideoUtils.getVideo(DownLoadManager.NORMAL_VIDEO_PATH));
        list.addAll(VideoUtils.getVideo(DownLoadManager.URGENT_VIDEO_PATH));
        // Collections.sort uses VideoBean's own ordering, so the videos of the two folders are
        // interleaved rather than kept folder by folder.
        Collections.sort(list);
        return list;
    }

    private void getData() {
        // With the permission already held, the videos are read synchronously on this thread; only
        // the view update waits for the handler.
        if (PermissionUtil.checkExternalStorage(this)) {
            videoBeanList = loadVideos();
            mHandler.sendEmptyMessage(MSG_GETINFO_SUSSCES);
        } else {
            XXPermissions.with(this)
                    .permission(mExternalStoragePremission)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // Once the grant arrives, initAndPermissions runs before the folders
                            // are read.
                            MyApplication.initAndPermissions();
                            videoBeanList = loadVideos();
                            mHandler.sendEmptyMessage(MSG_GETINFO_SUSSCES);
                        }

                        // A denial that is not permanent leaves the screen as it is, with the
                        // loading image still showing.
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // Only a permanent denial leads to the settings page
                            if (never) {
                                showStorageDialog(permissions);
                            }
                        }
                    });
        }
    }

    /**
     * Built once and reused, so the settings button keeps the permissions list of the first call.
     * The positive button only closes the dialog. The negative one closes it and opens the app's
     * permission settings through XXPermissions.
     */
    private void showStorageDialog(final List<String> permissions) {
        if (mStorageDialog == null) {
            mStorageDialog = new CustomDialog.AlertBuilder(this).setPositiveBtn("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setNegativeBtn("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    XXPermissions.startPermissionActivity(SelectVideoActivity.this, permissions);
                }
            }).createStoragePermissionDialog();
        }
        mStorageDialog.setCancelable(true);
        mStorageDialog.setCanceledOnTouchOutside(false);
        mStorageDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the permission settings page
        if (requestCode == XXPermissions.REQUEST_CODE) {
            // getData checks again: if storage was granted in settings the videos load, otherwise
            // the permission request starts over.
            getData();
        }
    }

    @Override
    public void onItemClick(CheckBox checkBox, int position, boolean isEdit) {
        // position goes straight into videoBeanList, the same list the adapter was given, so rows
        // and videos line up; checkBox and isEdit are not used here.
        VideoBean bean = videoBeanList.get(position);
        ActivityUtils.jumpActivity(this, VideoEditActivity.class, new String[]{
                "video_url", bean.getPath(),
                "video_resolution", bean.getResolution()});
    }
}
