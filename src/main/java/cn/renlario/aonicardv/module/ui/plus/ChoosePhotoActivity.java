/*
 * Lists locally saved photos in a date-grouped grid and opens a preview when one is tapped.
 * getData reads the photo folder when storage permission is present, or requests it first. Either
 * path posts MSG_GETINFO_SUSSCES so mHandler swaps the loading icon for the list or the empty
 * layer. setDecoration groups the photos and builds a three-column grid whose span sizes and
 * section headers come from one decoration list. A tap starts the preview for a result and posts
 * the whole list as a sticky event.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.app.Dialog;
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

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.AlbumBean;
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.event.PreviewSharePhotoEvent;
import cn.renlario.aonicardv.module.adpter.listener.OnAlbumItemClickListener;
import cn.renlario.aonicardv.module.adpter.plus.ChoosePhotoAdapter;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.net.download.DownLoadManager;
import cn.renlario.aonicardv.util.ActivityUtils;
import cn.renlario.aonicardv.util.AoniBeanDecorationUtils;
import cn.renlario.aonicardv.util.DialogUtils;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.permission.PermissionUtil;
import cn.renlario.aonicardv.util.ui.PhotoUtils;
import cn.renlario.aonicardv.widget.AlbumDecoration;
import cn.renlario.aonicardv.widget.CustomDialog;

import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChoosePhotoActivity extends BaseActivity implements OnAlbumItemClickListener{
    @BindView(R.id.rv_photo)
    RecyclerView photoRv;//照片列表控件
    @BindView(R.id.ll_empty)
    LinearLayout emptyLL;//空白图层
    @BindView(R.id.tv_title)
    TextView titleTv;//标题控件
    @BindView(R.id.iv_loading)
    ImageView loadingIv;//加载控件

    /**
     * Kept so a reload can remove the old decoration before adding a new one; otherwise the
     * headers would stack.
     */
    private AlbumDecoration decoration;//照片列表分割控件

    private ChoosePhotoAdapter photoAdapter;//照片列表适配器
    /**
     * The span lookup reads this field on each layout, so reassigning it in setDecoration takes
     * effect for the new grid.
     */
    public List<AlbumDecoration.DecorationBean> decorationBeanList;//装饰列表
    private Handler handler = new Handler();//线程控件
    private List<PhotoBean> photoBeanList;//本地存储照片列表
    private List<PhotoBean> deleteBeans = new ArrayList<>();//要删除照片列表
    private Dialog progressDialog;//等待控件
    private DialogUtils dialogUtils;//对话框处理类
    private List<AlbumBean> result;//分割后的列表

    private final int MSG_GETINFO_SUSSCES = 200;//加载成功

    /**
     * Created on the main thread, so the view updates below run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GETINFO_SUSSCES) {
                // Returns early when the views are not bound, because the steps below all touch
                // them.
                if (photoRv == null) {
                    return;
                }
                // A null list, as well as an empty one, shows the empty layer instead of the grid.
                if (photoBeanList == null || photoBeanList.isEmpty()) {//显示空白图层
                    loadingIv.setVisibility(View.GONE);
                    emptyLL.setVisibility(View.VISIBLE);

                } else {//加载列表
                    emptyLL.setVisibility(View.GONE);
                    // The data is set before setDecoration, which builds its groups from the same
                    // photoBeanList.
                    photoAdapter.setData(photoBeanList);
                    loadingIv.setVisibility(View.GONE);
                    setDecoration();
                }

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so the bound views exist for the init
        // hooks.
        setContentView(R.layout.activity_choose_photo);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initVariable() {
        photoAdapter = new ChoosePhotoAdapter(this);
        dialogUtils = new DialogUtils();
        progressDialog = dialogUtils.getCustomProgressDialog(this);
    }

    @Override
    public void setListener() {
        photoAdapter.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // The loading image stays until mHandler hides it in either branch.
        Glide.with(this).load(R.mipmap.loading).into(loadingIv);//设置加载图标
        photoRv.setAdapter(photoAdapter);//设置适配器
        titleTv.setText(getString(R.string.plus_select_photo_title));
        getData();//获取照片列表
    }

    @OnClick(R.id.tv_back)
    public void back() {
        finish();
    }

    /**
     * Rebuilt on every load. For example, photos from two dates with 4 and 2 photos give two
     * groups, hence two decoration entries with counts 4 and 2.
     */
    private void setDecoration() {
        //分割列表
        result = AlbumBean.getClassifyAlbumBeanByPhotoBean(photoBeanList);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        decorationBeanList = getDecorationBeanByAlbumBean(result);
        if (decoration != null) {
            photoRv.removeItemDecoration(decoration);
        }
        //创建分割装饰控件
        decoration = new AlbumDecoration(decorationBeanList);
        // Each adapter position's width in the three-column grid comes from the decoration list,
        // so header positions can differ from photo positions.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return AoniBeanDecorationUtils.getSpanSize(decorationBeanList, position);
            }
        });
        photoRv.setLayoutManager(manager);
        photoRv.addItemDecoration(decoration);
    }

    /**
     * Yields one entry per group, carrying that group's position, date and photo count.
     */
    private List<AlbumDecoration.DecorationBean> getDecorationBeanByAlbumBean(List<AlbumBean> list) {
        //构建装饰列表
        List<AlbumDecoration.DecorationBean> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            result.add(new AlbumDecoration.DecorationBean(list.get(i).getPosition(), list.get(i).getDate(), list.get(i).getPhotoBeanList().size()));
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The position goes as a string extra with type "local", and the result comes back under
     * request code 10000.
     */
    @Override
    public void onItemClick(CheckBox checkBox, int position, boolean isEdit) {

        //跳入照片预览界面
        ActivityUtils.jumpActivityForResult(this, PreviewSharePhotoActivity.class, new String[]{
                "position", position + "",
                "type", "local",
        }, 10000);
        //发送照片列表
        EventBus.getDefault().postSticky(new PreviewSharePhotoEvent(photoBeanList));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // On return from the system permission page opened by the storage dialog, loading is tried
        // again.
        if (requestCode == XXPermissions.REQUEST_CODE) {
            getData();
        }
    }

    private void getData() {
        //获取列表
        if (PermissionUtil.checkExternalStorage(this)) {
            photoBeanList = PhotoUtils.getPhoto(DownLoadManager.PHOTO_PATH);//获取列表
            mHandler.sendEmptyMessage(MSG_GETINFO_SUSSCES);//发送加载完成信息
        } else {
            //无权限时构建权限请求
            XXPermissions.with(this)
                    // 申请单个权限
                    .permission(mExternalStoragePremission)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // The application's permission-gated setup runs before the first read
                            // of the photo folder.
                            MyApplication.initAndPermissions();
                            photoBeanList = PhotoUtils.getPhoto(DownLoadManager.PHOTO_PATH);//获取列表
                            mHandler.sendEmptyMessage(MSG_GETINFO_SUSSCES);//发送加载完成信息
                        }
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            LogUtil.e("llcTest0407","-------------onDenied:"+never);
                            // The dialog appears only when the library reports the denial as
                            // permanent; a plain denial just leaves the loading state shown.
                            if (never) {
                                showStorageDialog(permissions);
                            }
                        }
                    });
        }
    }

    /**
     * Built once on first need, so the permission list captured then is reused on later shows.
     */
    private CustomDialog mStorageDialog;
    private final String[] mExternalStoragePremission = {"android.permission.WRITE_EXTERNAL_STORAGE"};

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
                    // The negative button closes the dialog and opens the system permission page
                    // for the denied permissions.
                    dialog.dismiss();
                    XXPermissions.startPermissionActivity(ChoosePhotoActivity.this, permissions);
                }
            }).createStoragePermissionDialog();
        }
        mStorageDialog.setCancelable(true);
        // Back can close the dialog, but a touch outside it does not.
        mStorageDialog.setCanceledOnTouchOutside(false);
        mStorageDialog.show();
    }
}
