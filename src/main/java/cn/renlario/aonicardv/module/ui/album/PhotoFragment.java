/*
 * Shows locally stored photos in a three-column grid grouped by date, with pull-to-refresh, a
 * multi-select edit mode, saving checked photos to the system album, deleting checked files and
 * opening a full-screen viewer. getData reads the list from DownLoadManager.PHOTO_PATH when
 * storage permission is granted, or uses an empty list otherwise, and then messages mHandler.
 * mHandler either binds the list and rebuilds the date headers or shows the empty view. Save,
 * delete and permission events arrive over EventBus, and the subscription follows the fragment's
 * user visibility. photoBeanList, result and decorationBeanList are shared state that
 * setDecoration recomputes after each change to the list.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.AlbumBean;
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.event.BigImageDataEvent;
import cn.renlario.aonicardv.event.LocalDeleteEvent;
import cn.renlario.aonicardv.event.LocalSaveEvent;
import cn.renlario.aonicardv.event.LongClickEditEvent;
import cn.renlario.aonicardv.event.PremissionEvent;
import cn.renlario.aonicardv.module.adpter.album.PhotoAdapter;
import cn.renlario.aonicardv.module.adpter.listener.OnAlbumItemClickListener;
import cn.renlario.aonicardv.module.adpter.listener.OnAlbumItemLongClickListener;
import cn.renlario.aonicardv.module.ui.base.BaseFragment;
import cn.renlario.aonicardv.net.download.DownLoadManager;
import cn.renlario.aonicardv.util.ActivityUtils;
import cn.renlario.aonicardv.util.AoniBeanDecorationUtils;
import cn.renlario.aonicardv.util.DialogUtils;
import cn.renlario.aonicardv.util.ViewUtil;
import cn.renlario.aonicardv.util.mediastore.MediaStoreManager;
import cn.renlario.aonicardv.util.mediastore.MediaStoreSaveCallBack;
import cn.renlario.aonicardv.util.permission.PermissionUtil;
import cn.renlario.aonicardv.util.ui.PhotoUtils;
import cn.renlario.aonicardv.widget.AlbumDecoration;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 照片列表相册
 */

public class PhotoFragment extends BaseFragment implements OnAlbumItemLongClickListener, OnAlbumItemClickListener {
    /**
     * Replaced by each getData call and shrunk in place by deletes; null before the first load,
     * which getPhotoNum reports as zero.
     */
    private List<PhotoBean> photoBeanList;

    private PhotoAdapter photoAdapter;
    private RecyclerView photoRv;
    private SwipeRefreshLayout mSwipe;
    private View mLayoutNoDataView;
    /**
     * Holds only beans whose file deletion succeeded; it is cleared after removal, so each delete
     * event starts empty.
     */
    private List<PhotoBean> deleteBeans = new ArrayList<>();
    /**
     * Paths of checked photos, rebuilt from scratch on every save event.
     */
    private List<String> saveBeans = new ArrayList<>();
    private Handler handler = new Handler();

    private DialogUtils dialogUtils;
    private Dialog roundProgressDialog;
    private ProgressDialog progressDialog;
    /**
     * Date groups from the last setDecoration; onItemClick treats null as nothing laid out yet and
     * ignores the tap.
     */
    private List<AlbumBean> result;
    private AlbumDecoration decoration;
    /**
     * One header entry per group in result; read both by the span lookup and by AlbumDecoration.
     */
    public List<AlbumDecoration.DecorationBean> decorationBeanList;
    GridLayoutManager gridLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(R.layout.fragment_photo);
    }

    @Override
    public void initVariable() {
        // A new view gets a new adapter: the one of the earlier view leaves the event bus.
        if (photoAdapter != null) {
            photoAdapter.unregisterEventBusForAdapter();
        }
        photoAdapter = new PhotoAdapter(this);
        dialogUtils = new DialogUtils();
        roundProgressDialog = dialogUtils.getCustomProgressDialog(getContext());
        roundProgressDialog.setCancelable(false);
        progressDialog = dialogUtils.getProgressDialog(getContext());
        // Forces setDecoration to build a fresh layout manager for the new RecyclerView, because
        // the old manager belongs to the previous view.
        gridLayoutManager = null;
    }

    @Override
    public void findViewById(View view) {
        mLayoutNoDataView = view.findViewById(R.id.layout_no_data_view);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.srl_photo);
        photoRv = (RecyclerView) view.findViewById(R.id.rv_photo);

        ViewUtil.showContentLayout(0, mLayoutNoDataView, mSwipe);
    }

    @Override
    public void setListener() {
        mSwipe.setColorSchemeResources(R.color.com_background3);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is refused while items are being selected; the spinner is stopped so
                // it does not keep turning.
                if (photoAdapter.isEditMode()) {
                    mSwipe.setRefreshing(false);
                } else {
                    getData();
                }
            }
        });

        photoAdapter.setOnItemClickListener(this);
        photoAdapter.setOnItemLongClickListener(this);
    }

    @Override
    public void initData() {
        // Paired with unregisterEventBusForAdapter() in initVariable() of the next view or in
        // onDestroy().
        photoAdapter.registerEventBusForAdapter();

        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a list already loaded, returning to the fragment only redraws it and rebuilds the
        // headers; with a null or empty list it reloads from storage.
        if (photoBeanList != null && !photoBeanList.isEmpty()) {
            ViewUtil.showContentLayout(3, mLayoutNoDataView, mSwipe);
            photoAdapter.notifyDataSetChanged();
            setDecoration();
        } else {
            getData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PremissionEvent event) {
        // Permission results for other tabs are ignored; for tab 2, getData runs again, so a newly
        // granted storage permission replaces the empty list.
        if (event.tab == 2) {
            getData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocalSaveEvent event) {
        // Collects the paths of checked photos in list order; if nothing is checked, an empty path
        // list is handed to the manager.
        saveBeans.clear();
        for (int i = 0; i < photoBeanList.size(); i++) {
            if (photoBeanList.get(i).isCheck()) {
                saveBeans.add(photoBeanList.get(i).path);
            }
        }
        if (saveBeans != null) {
            // The round dialog spans from onStart to onSuccess or onFailed.
            MediaStoreManager.getInstance(getActivity()).addPictureToAlbum(saveBeans, new MediaStoreSaveCallBack() {
                @Override
                public void onStart() {
                    if (roundProgressDialog != null) {
                        roundProgressDialog.show();
                    }
                }

                @Override
                public void onProgress(int progress, int max) {

                }

                @Override
                public void onSuccess() {
                    if (roundProgressDialog != null) {
                        roundProgressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.photo_saved, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed(String message) {
                    // A failure only closes the dialog; only success shows a toast.
                    if (roundProgressDialog != null) {
                        roundProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocalDeleteEvent event) {
        progressDialog.setMessage(getString(R.string.recorder_album_delete_file_hint));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Files are deleted inside this loop on the subscriber's thread, so the dialog shown above
        // covers the whole loop.
        for (int i = 0; i < photoBeanList.size(); i++) {
            if (photoBeanList.get(i).isCheck()) {
                File file = new File(photoBeanList.get(i).getPath());
                // Only files actually removed from disk leave the list; a checked photo whose
                // delete fails stays shown and stays checked.
                if (file.delete()) {
                    deleteBeans.add(photoBeanList.get(i));
                }
            }
        }
        // If nothing was deleted, because nothing was checked or every delete failed, the dialog
        // just closes and no toast appears.
        if (deleteBeans.size() > 0) {
            photoBeanList.removeAll(deleteBeans);
            deleteBeans.clear();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the last photos were deleted, the empty placeholder replaces the grid;
                    // otherwise the headers are rebuilt so group counts match the shorter list.
                    if (photoBeanList != null && !photoBeanList.isEmpty()) {
                        photoAdapter.notifyDataSetChanged();
                        setDecoration();
                    } else {
                        ViewUtil.showContentLayout(1, mLayoutNoDataView, mSwipe, R.mipmap.photo_empty, getActivity().getResources().getString(R.string.photo_empty_hint));
                    }
                    progressDialog.dismiss();
                    Toast.makeText(MyApplication.getInstance(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            progressDialog.dismiss();
        }
    }

    private void setDecoration() {
        // Regroups the photos by date; for example, photos from two different days give two
        // AlbumBeans and therefore two header entries.
        result = AlbumBean.getClassifyAlbumBeanByPhotoBean(photoBeanList);
        decorationBeanList = getDecorationBeanByAlbumBean(result);
        // The manager is made once per view. Its span lookup reads the field decorationBeanList on
        // each call rather than a snapshot, so later rebuilds take effect without a new manager.
        if (null == gridLayoutManager) {
            gridLayoutManager = new GridLayoutManager(getContext(), 3);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return AoniBeanDecorationUtils.getSpanSize(decorationBeanList, position);
                }
            });
            photoRv.setLayoutManager(gridLayoutManager);
        }
        // The old decoration is removed first, or each rebuild would stack another header drawer
        // onto the list.
        if (null != decoration) {
            photoRv.removeItemDecoration(decoration);
        }
        decoration = new AlbumDecoration(decorationBeanList);
        photoRv.addItemDecoration(decoration);
    }

    /**
     * Builds one DecorationBean per group from the group's position, date and photo count; for
     * example, a group at position 0 holding 3 photos yields (0, its date, 3).
     */
    private List<AlbumDecoration.DecorationBean> getDecorationBeanByAlbumBean(List<AlbumBean> albumBeanList) {
        List<AlbumDecoration.DecorationBean> decorationBeans = new ArrayList<>();
        for (int i = 0; i < albumBeanList.size(); i++) {
            decorationBeans.add(new AlbumDecoration.DecorationBean(albumBeanList.get(i).getPosition(),
                    albumBeanList.get(i).getDate(), albumBeanList.get(i).getPhotoBeanList().size()));
        }
        return decorationBeans;
    }

    public int getPhotoNum() {
        return photoBeanList == null ? 0 : photoBeanList.size();
    }

    /**
     * Returns the first checked photo in list order, or null when none is checked; expects
     * photoBeanList to be loaded.
     */
    public PhotoBean getSelectedPhotoBean() {
        for (int i = 0; i < photoBeanList.size(); i++) {
            if (photoBeanList.get(i).isCheck()) {
                return photoBeanList.get(i);
            }
        }
        return null;
    }

    /**
     * The only message code this fragment sends to mHandler.
     */
    private final int MSG_GETINFO_SUSSCES = 200;

    /**
     * 更新界面
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GETINFO_SUSSCES:
                    mSwipe.setRefreshing(false);
                    if (photoBeanList != null && !photoBeanList.isEmpty()) {
                        ViewUtil.showContentLayout(3, mLayoutNoDataView, mSwipe);
                        // The adapter is set again on every load, so the RecyclerView rebinds from
                        // scratch before the headers are rebuilt.
                        photoAdapter.setData(photoBeanList);
                        photoRv.setAdapter(photoAdapter);
                        setDecoration();
                    } else {
                        ViewUtil.showContentLayout(1, mLayoutNoDataView, mSwipe, R.mipmap.photo_empty, getActivity().getResources().getString(R.string.photo_empty_hint));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) { // 查看是否显示
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            EventBus.getDefault().unregister(this);
        } else {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the bus subscription, cancels pending album saves and releases the adapter's own
        // bus registration.
        EventBus.getDefault().unregister(this);
        MediaStoreManager.getInstance(getActivity()).cancelAll();
        photoAdapter.unregisterEventBusForAdapter();
    }

    /**
     * Builds PhotoBeans from MediaStore image rows, skipping rows whose file no longer exists,
     * rows with no EXIF info and rows whose EXIF time has no space. The date is the text before
     * the first space, so a time "A B" gives date "A". The cursor is consumed and closed, and the
     * list is reversed before it is returned.
     */
    public List<PhotoBean> getPhotoBeanList(Cursor data) {
        List<PhotoBean> photoBeanList = new ArrayList<>();
        while (data.moveToNext()) {
            // 获取图片的路径
            String path = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
            if (!(new File(path)).exists()) {
                continue;
            }
            long id = data.getLong(data.getColumnIndex(MediaStore.Images.Media._ID));
            String name = data.getString(data.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            CarControl.CarDvThumbnailMediaInfo info = CacheManager.getMediaInfoFromExif(path);
            if (info != null) {
                String resolution = info.resolution;
                String time = info.file_time;
                if (TextUtils.isEmpty(info.file_time) || !info.file_time.contains(" ")) {
                    continue;
                }
                String date = info.file_time.split(" ")[0];
                photoBeanList.add(new PhotoBean(date, path, name, resolution, time));
            }
        }
        data.close();
        PhotoUtils.invertOrderList(photoBeanList);
        return photoBeanList;
    }

    @Override
    public void onItemLongClick(View view, int position, boolean isEdit) {
        // A long press only posts a LongClickEditEvent; the view, position and edit flag are not
        // used.
        EventBus.getDefault().post(new LongClickEditEvent());
    }

    @Override
    public void onItemClick(CheckBox checkBox, int position, boolean isEdit) {
        // In edit mode a tap toggles the checkbox, with the pressed state set around the toggle
        // for visual feedback; otherwise it opens the viewer.
        if (isEdit) {
            checkBox.setPressed(true);
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
            checkBox.setPressed(false);

        } else {
            if (result == null) return;
            // Opens the viewer at the tapped position with request code 10000 and posts the whole
            // list as a sticky event, so the viewer can still read it after it starts.
            ActivityUtils.jumpActivityForResult(getActivity(), BigImageActivity.class, "position", position, 10000);
            EventBus.getDefault().postSticky(new BigImageDataEvent(photoBeanList));
        }
    }

    private void getData() {
        // Without storage permission, an empty list goes through the same handler path and shows
        // the empty view.
        if (PermissionUtil.checkExternalStorage(getActivity())) {
            photoBeanList = PhotoUtils.getPhoto(DownLoadManager.PHOTO_PATH);
            mHandler.sendEmptyMessage(MSG_GETINFO_SUSSCES);
        } else {
            photoBeanList = new ArrayList<>();
            mHandler.sendEmptyMessage(MSG_GETINFO_SUSSCES);
        }
    }
}
