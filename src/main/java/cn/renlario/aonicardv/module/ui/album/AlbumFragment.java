/*
 * Album screen with three tabbed pages (videos, urgent clips, photos) and an edit mode for picking
 * items to save, delete or share. The fragment owns the edit state and the selected count, which
 * SelectEvent keeps in step. It posts EditEvent, AllSelectEvent, LocalSaveEvent, LocalDeleteEvent
 * and HideBottomTabEvent on EventBus. Edit mode is entered through select() and left through
 * exitEdit after an action, the back key or a second toggle. Pages 0, 1 and 2 are cast to
 * VideoFragment, UrgentFragment and PhotoFragment, and getMediaNum, getSelectedFileBean and share
 * all depend on that adapter order.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.FileBean;
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.event.AllSelectEvent;
import cn.renlario.aonicardv.event.EditEvent;
import cn.renlario.aonicardv.event.HideBottomTabEvent;
import cn.renlario.aonicardv.event.LocalDeleteEvent;
import cn.renlario.aonicardv.event.LocalSaveEvent;
import cn.renlario.aonicardv.event.LongClickEditEvent;
import cn.renlario.aonicardv.event.PremissionEvent;
import cn.renlario.aonicardv.event.PreviewSharePhotoEvent;
import cn.renlario.aonicardv.event.SelectEvent;
import cn.renlario.aonicardv.manager.ShareHelper;
import cn.renlario.aonicardv.manager.WiFiHelper;
import cn.renlario.aonicardv.module.adpter.album.AlbumAdapter;
import cn.renlario.aonicardv.module.ui.VideoEditActivity;
import cn.renlario.aonicardv.module.ui.base.BaseFragment;
import cn.renlario.aonicardv.util.ActivityUtils;
import cn.renlario.aonicardv.util.DialogUtils;
import cn.renlario.aonicardv.util.permission.PermissionUtil;
import cn.renlario.aonicardv.widget.ControlSlideViewPager;
import cn.renlario.aonicardv.widget.CustomDialog;
import cn.renlario.aonicardv.widget.EditPopWindow;

import com.google.android.material.tabs.TabLayout;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumFragment extends BaseFragment implements TabLayout.OnTabSelectedListener,
        EditPopWindow.OnEditListener, ViewPager.OnPageChangeListener{
    @BindView(R.id.tv_back)
    TextView backTv;
    @BindView(R.id.tv_title)
    TextView titleTv;
    @BindView(R.id.tv_left)
    TextView leftTv;
    @BindView(R.id.tv_right_text)
    TextView rightTv;
    @BindView(R.id.root_layout)
    LinearLayout rootLayout;
    @BindView(R.id.vp_album)
    ControlSlideViewPager albumVp;
    @BindView(R.id.tl_album)
    TabLayout albumTl;
    private AlbumAdapter albumAdapter;
    private DialogUtils dialogUtils;
    private EditPopWindow editPopWindow;
    /**
     * Built on the first permanent denial and reused for every later one.
     */
    private CustomDialog mStorageDialog;

    private final String[] mExternalStoragePremission = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Number of items selected on the current page. It only has meaning in edit mode and is kept
     * in step by SelectEvent, allSelect, enterEdit and exitEdit.
     */
    private int count;
    @Override
    public void findViewById(View view) {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return  initView(R.layout.fragment_album);
    }

    @Override
    public void initVariable() {
        dialogUtils=new DialogUtils();
        albumAdapter = new AlbumAdapter(getFragmentManager(), getContext());
        // The popup is as wide as the display, so the edit bar spans the bottom of the screen.
        editPopWindow = new EditPopWindow(getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike VideoShareActivity.onResume there is no version check here. Clearing isShare
        // first makes the stored Wi-Fi reconnect run once per share.
        if(MyApplication.isShare){
            MyApplication.isShare=false;
            WiFiHelper.getInstance(getActivity()).connectWiFi(MyApplication.wifiSSID,MyApplication.wifiPassword);
        }
    }

    @Override
    public void setListener() {
        albumTl.addOnTabSelectedListener(this);
        editPopWindow.setOnEditListener(this);
        albumVp.addOnPageChangeListener(this);
    }

    @Override
    public void initData() {
        // Registered here. onHiddenChanged unregisters while the fragment is hidden and
        // re-registers when it is shown, guarded by isRegistered because EventBus rejects a second
        // registration of the same subscriber.
        EventBus.getDefault().register(this);
        backTv.setVisibility(View.GONE);
        rightTv.setText(R.string.select);
        leftTv.setBackgroundColor(Color.TRANSPARENT);
        titleTv.setVisibility(View.GONE);
        albumVp.setAdapter(albumAdapter);
        // Links the tab strip to the pager, so tab titles come from the adapter and swipes move
        // the selected tab.
        albumTl.setupWithViewPager(albumVp);
        onRequestExternalStorage();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            onRequestExternalStorage();
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 权限请求
     */
    private void onRequestExternalStorage() {
        // Asks only when PermissionUtil reports that storage access is missing. On grant,
        // app-level setup runs first, then a PremissionEvent with the current tab position is
        // posted. On denial the dialog appears only when never is true; a plain denial does
        // nothing until the fragment is shown again.
        if (!PermissionUtil.checkExternalStorage(getActivity())) {
            XXPermissions.with(this)
                    .permission(mExternalStoragePremission)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            MyApplication.initAndPermissions();
                            EventBus.getDefault().post(new PremissionEvent(albumTl.getSelectedTabPosition()));
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                showStorageDialog(permissions);
                            }
                        }
                    });
        }
    }

    /**
     * The dialog and its listeners are created on the first call only, so the negative button
     * opens the settings page with the permission list from that first call. Its result comes back
     * through onActivityResult, while the positive button only closes the dialog.
     */
    private void showStorageDialog(List<String> permissions) {
        if (mStorageDialog == null) {
            mStorageDialog = new CustomDialog.AlertBuilder(getActivity())
                    .setPositiveBtn("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeBtn("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            XXPermissions.startPermissionActivity(getActivity(), permissions);
                        }
                    }).createStoragePermissionDialog();
        }
        mStorageDialog.setCancelable(true);
        mStorageDialog.setCanceledOnTouchOutside(false);
        mStorageDialog.show();
    }

    @OnClick(R.id.tv_left)
    public void allSelect() {
        // The label doubles as the state. Selecting all sets count to the page size and enables
        // save and delete, but keeps share off even when the page has one item. Cancelling sets
        // count to 0 and disables the whole bar.
        if (leftTv.getText().toString().equals(getString(R.string.all_select))) {
            count = getMediaNum();
            leftTv.setText(getString(R.string.cancel_all_select));
            EventBus.getDefault().post(new AllSelectEvent(true));
            editPopWindow.setDeleteEnable(true);
            editPopWindow.setSaveEnable(true);
            editPopWindow.setShareEnable(false);
        } else {
            count = 0;
            leftTv.setText(getString(R.string.all_select));
            EventBus.getDefault().post(new AllSelectEvent(false));
            editPopWindow.setEnable(false);
        }
        titleTv.setText(getString(R.string.selected) + count);
    }

    /**
     * 分享文件
     */
    private void goShare(String path,int type){
        // Does nothing if the file no longer exists. Type 1 opens the video share panel with the
        // path as both URL and local path; any other type opens the image share panel.
        if (new File(path).exists()){
            //type为1是分享video，其余分享图片
            if(type==1)
            {
                ShareHelper.getInstance(getActivity()).ShowVideoShare(null, null, path,path, rootLayout,1);
            }
            else
            {
                ShareHelper.getInstance(getActivity()).ShowImageShare(null, path, rootLayout);
            }
        }
    }

    /**
     * 获取媒体数量
     *
     * @return
     */
    private int  getMediaNum() {
        // Returns the item count of the page currently shown; any index other than 0, 1 or 2 gives
        // 0.
        int result = 0;
        if (albumVp.getCurrentItem() == 0) {
            VideoFragment videoFragment = (VideoFragment) albumAdapter.getItem(0);
            result = videoFragment.getVideoNum();
        } else if (albumVp.getCurrentItem() == 1) {
            UrgentFragment urgentFragment = (UrgentFragment) albumAdapter.getItem(1);
            result = urgentFragment.getVideoNum();
        } else if (albumVp.getCurrentItem() == 2) {
            PhotoFragment photoFragment = (PhotoFragment) albumAdapter.getItem(2);
            result = photoFragment.getPhotoNum();
        }
        return result;
    }

    /**
     * 获取选择项的相关信息
     * @return
     */
    private FileBean getSelectedFileBean(){
        // Returns null when no page matches; each page fragment decides which bean counts as
        // selected.
        FileBean bean=null;
        if (albumVp.getCurrentItem() == 0) {
            VideoFragment videoFragment = (VideoFragment) albumAdapter.getItem(0);
             bean = videoFragment.getSelectedVideoBean();
        } else if (albumVp.getCurrentItem() == 1) {
            UrgentFragment urgentFragment = (UrgentFragment) albumAdapter.getItem(1);
            bean = urgentFragment.getSelectedVideoBean();
        } else if (albumVp.getCurrentItem() == 2) {
            PhotoFragment photoFragment = (PhotoFragment) albumAdapter.getItem(2);
            bean = photoFragment.getSelectedPhotoBean();
        }
        return bean;
    }
    @OnClick(R.id.tv_right_text)
    public void select() {
        // An empty page never enters edit mode. The right button's label decides the toggle:
        // "select" enters, anything else exits. count is set here, but enterEdit and exitEdit both
        // reset it to 0.
        int num = getMediaNum();
        count = num;
        if (num == 0) {
            return;
        }
        if (rightTv.getText().toString().equals(getString(R.string.select))) {
            enterEdit();

        } else {
            exitEdit();
        }
    }

    /**
     * 进入编辑模式
     */
    private void enterEdit() {
        // Swiping is turned off so the selection and count stay tied to the page that was current
        // when edit mode began.
        albumVp.setScroll(false);
        rightTv.setText(getString(R.string.exit));
        leftTv.setVisibility(View.VISIBLE);
        titleTv.setVisibility(View.VISIBLE);
        leftTv.setText(getString(R.string.all_select));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftTv.getLayoutParams();
        layoutParams.leftMargin = 17;
        rightTv.setText(getString(R.string.exit));
        albumTl.setVisibility(View.GONE);
        //隐藏底部tab
        EventBus.getDefault().post(new HideBottomTabEvent(true));
        editPopWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        EventBus.getDefault().post(new EditEvent(true));
        // Edit mode starts with nothing selected; each SelectEvent moves the counter from here.
        count = 0;
        titleTv.setText(getString(R.string.selected) + count);
    }

    /**
     * 退出编辑模式
     */
    private void exitEdit() {
        albumVp.setScroll(true);
        rightTv.setText(getString(R.string.select));
        // The buttons are disabled before the popup hides, so the next time edit mode opens
        // nothing is enabled until a selection arrives.
        editPopWindow.setEnable(false);
        leftTv.setVisibility(View.GONE);
        titleTv.setVisibility(View.GONE);
        albumTl.setVisibility(View.VISIBLE);
        //显示底部tab
        EventBus.getDefault().post(new HideBottomTabEvent(false));
        editPopWindow.dismiss();
        EventBus.getDefault().post(new EditEvent(false));
        // Posted on every exit, which clears leftover selections on the pages whether or not
        // select-all was used.
        EventBus.getDefault().post(new AllSelectEvent(false));
        count = 0;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        switch (position) {
            case 0:
                //相册ViewPager
                albumVp.setCurrentItem(0);
                break;
            case 1:
                //紧急事件ViewPager
                albumVp.setCurrentItem(1);
                break;
            case 2:
                //照片ViewPager
                albumVp.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void save() {
        // A count of 0 means nothing is picked: the hint toast is shown and edit mode stays on.
        if (count == 0) {
            Toast.makeText(getContext(), getString(R.string.select_hint), Toast.LENGTH_LONG).show();
        } else {
            //保存下载文件
            EventBus.getDefault().post(new LocalSaveEvent());
            exitEdit();
        }
    }

    @Override
    public void delete() {
        if (count == 0) {
            Toast.makeText(getContext(), getString(R.string.select_hint), Toast.LENGTH_LONG).show();
        } else {
            //删除文件
            dialogUtils.getCustomMessageAlertDialog(getActivity(), R.string.delete_hint)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //通知本地删除文件
                    EventBus.getDefault().post(new LocalDeleteEvent());
                    // The delete request is posted before exitEdit, whose AllSelectEvent(false)
                    // clears the selection afterwards.
                    exitEdit();
                    dialog.dismiss();
                }
            }).show();
        }
    }

    @Override
    public void share() {
        // Reads the selected bean from the current page and returns early if there is none or it
        // has no path. The popup enables share only at a count of 1, so a single item is expected
        // here.
        FileBean selectedFileBean = getSelectedFileBean();
        if(selectedFileBean==null||selectedFileBean.getPath()==null)
        {
            return;
        }
        // Pages 0 and 1 open VideoEditActivity with the path under "video_url"; page 2 holds
        // PhotoBean items.
        if (albumVp.getCurrentItem() == 0||albumVp.getCurrentItem()==1) {
            //进入分享视频
            ActivityUtils.jumpActivity(getActivity(),VideoEditActivity.class,"video_url",selectedFileBean.getPath());
        } else {
            List<PhotoBean> datas = new ArrayList<>();
            PhotoBean photoBean= (PhotoBean)selectedFileBean;
            datas.add(photoBean);
            // Posted as sticky, so a subscriber that registers after this call still receives the
            // one-photo list.
            EventBus.getDefault().postSticky(new PreviewSharePhotoEvent(datas));
            //进入分享图片
            goShare(selectedFileBean.getPath(),0);
        }
        // Edit mode is left after either branch.
        exitEdit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only while this fragment is visible and requestCode is 1025 (the settings page
        // XXPermissions opened), and then only if the permission is now granted.
        if (getUserVisibleHint()){
            if (requestCode == XXPermissions.REQUEST_CODE){
                if (PermissionUtil.checkExternalStorage(getActivity())) {
                    EventBus.getDefault().post(new PremissionEvent(albumTl.getSelectedTabPosition()));
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes edit mode first and consumes the key; only when the popup is not showing
        // does the key reach the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editPopWindow.isShowing()) {
                exitEdit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LongClickEditEvent event) {
        // A long press toggles edit mode the same way as the right button: it enters, or leaves if
        // already editing, and does nothing on an empty page.
        select();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectEvent event) {
        // Example on a page of 3 items: selecting two gives a count of 2, with save and delete on
        // and share off. Deselecting one gives 1, and share turns on. Selecting the other two
        // gives 3, which equals getMediaNum, so the left label switches to cancel-all. At 0 the
        // whole bar is disabled.
        if (event.isSelect) {
            count++;
        } else {
            count--;
        }
        titleTv.setText(getString(R.string.selected) + count);
        if (count > 0) {
            editPopWindow.setDeleteEnable(true);
            editPopWindow.setSaveEnable(true);
            if (count == 1) {
                editPopWindow.setShareEnable(true);
            } else {
                editPopWindow.setShareEnable(false);
            }
        } else {
            editPopWindow.setEnable(false);
        }
        if (count == getMediaNum()) {
            leftTv.setText(getString(R.string.cancel_all_select));
        } else {
            leftTv.setText(getString(R.string.all_select));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on destroy in case the fragment is destroyed without first being hidden.
        EventBus.getDefault().unregister(this);
    }
}
