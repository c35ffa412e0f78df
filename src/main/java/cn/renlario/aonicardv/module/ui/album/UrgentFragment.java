/*
 * Lists the urgent videos found under DownLoadManager.URGENT_VIDEO_PATH in a three-column grid
 * grouped by date. It also saves or deletes the checked videos when event-bus events arrive.
 * getData reads the folder, or uses an empty list without storage permission, and then sends
 * MSG_GETINFO_SUSSCES. The handler swaps between the empty view and the content, hands the list to
 * the adapter, and rebuilds the grouping decoration through setDecoration. videoBeanList is shared
 * by the handler, the event subscribers and the public getters. Bus registration follows the
 * user-visible hint and ends in onDestroy.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.event.LocalDeleteEvent;
import cn.renlario.aonicardv.event.LocalSaveEvent;
import cn.renlario.aonicardv.event.LongClickEditEvent;
import cn.renlario.aonicardv.event.PlayVideoDataEvent;
import cn.renlario.aonicardv.event.PremissionEvent;
import cn.renlario.aonicardv.module.adpter.album.UrgentVideoAdapter;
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
import cn.renlario.aonicardv.util.ui.VideoUtils;
import cn.renlario.aonicardv.widget.AlbumDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UrgentFragment extends BaseFragment implements OnAlbumItemLongClickListener, OnAlbumItemClickListener {

    RecyclerView urgentRv;
    private View mLayoutNoDataView;
    private SwipeRefreshLayout mSwipe;

    public List<VideoBean> videoBeanList;
    public List<AlbumDecoration.DecorationBean> decorationBeanList;

    private UrgentVideoAdapter videoAdapter;
    private AlbumDecoration decoration;
    private DialogUtils dialogUtils;
    private GridLayoutManager gridLayoutManager;
    private List<AlbumBean> result;
    private List<VideoBean> deleteBeans = new ArrayList<>();
    private List<String> saveBeans = new ArrayList<>();
    private Dialog roundProgressDialog;
    private ProgressDialog progressDialog;
    /**
     * Sent only by getData, so the handler's view update always runs after the list has been
     * replaced.
     */
    private final int MSG_GETINFO_SUSSCES = 200;
    /**
     * 消息处理中心
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GETINFO_SUSSCES:
                    mSwipe.setRefreshing(false);
                    if (videoBeanList == null || videoBeanList.isEmpty()) {
                        // An empty or null list shows the no-data view with the empty-video image
                        // and the urgent hint instead of the grid.
                        ViewUtil.showContentLayout(1, mLayoutNoDataView, mSwipe, R.mipmap.video_empty, getActivity().getResources().getString(R.string.urgent_video_empty_hint));
                    } else {
                        ViewUtil.showContentLayout(3, mLayoutNoDataView, mSwipe);
                    }
                    // The adapter gets the new list before setDecoration, so group positions and
                    // adapter positions come from the same list.
                    videoAdapter.setData(videoBeanList);
                    setDecoration();
                    break;
            }

            super.handleMessage(msg);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(R.layout.fragment_urgent);
    }

    @Override
    public void initVariable() {
        dialogUtils = new DialogUtils();
        roundProgressDialog = dialogUtils.getCustomProgressDialog(getContext());
        roundProgressDialog.setCancelable(false);
        progressDialog = dialogUtils.getProgressDialog(getContext());
        // Cleared so that the first setDecoration call on a new view builds and attaches a fresh
        // grid layout manager.
        gridLayoutManager = null;
    }

    @Override
    public void findViewById(View view) {
        mLayoutNoDataView = view.findViewById(R.id.layout_no_data_view);
        mSwipe = view.findViewById(R.id.srl_urgent);

        urgentRv = (RecyclerView) view.findViewById(R.id.rv_urgent);
        // Mode 0 is shown before any data has loaded; the handler later switches to mode 1 or mode
        // 3.
        ViewUtil.showContentLayout(0, mLayoutNoDataView, mSwipe);
        // A new view gets a new adapter: the one of the earlier view leaves the event bus.
        if (videoAdapter != null) {
            videoAdapter.unregisterEventBusForAdapter();
        }
        videoAdapter = new UrgentVideoAdapter(this);
        urgentRv.setAdapter(videoAdapter);
    }

    @Override
    public void setListener() {
        mSwipe.setColorSchemeResources(R.color.com_background3);

        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // In edit mode a pull does not reload, because reloading would replace the items
                // and lose their checked state; the spinner is stopped at once.
                if (!videoAdapter.isEditMode()) {
                    getData();
                } else {
                    mSwipe.setRefreshing(false);
                }
            }
        });
        videoAdapter.setOnItemClickListener(this);
        videoAdapter.setOnItemLongClickListener(this);
    }

    @Override
    public void initData() {
        // Adapter registration here is paired with the unregister calls in findViewById and
        // onDestroy.
        videoAdapter.registerEventBusForAdapter();
        getData();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PremissionEvent premissionEvent) {
        // Only a permission event for tab 1 reloads; events for any other tab are ignored.
        if (premissionEvent.tab == 1) {
            getData();
        }

    }

    private void getData() {
        // Without storage permission the list becomes empty rather than staying stale, so the
        // handler shows the no-data view.
        if (PermissionUtil.checkExternalStorage(getActivity())) {
            videoBeanList = VideoUtils.getVideo(DownLoadManager.URGENT_VIDEO_PATH);
            mHandler.sendEmptyMessage(MSG_GETINFO_SUSSCES);
        } else {
            videoBeanList = new ArrayList<VideoBean>();
            mHandler.sendEmptyMessage(MSG_GETINFO_SUSSCES);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no items, onResume reloads only when permission is granted. With items, it redraws
        // without reading the folder again, so files added while paused appear only after a pull
        // to refresh.
        if (videoBeanList == null || videoBeanList.isEmpty()) {
            if (PermissionUtil.checkExternalStorage(getActivity())) {
                getData();
            }
        } else {
            ViewUtil.showContentLayout(3, mLayoutNoDataView, mSwipe);
            videoAdapter.notifyDataSetChanged();
            setDecoration();
        }
    }


    private void setDecoration() {
        // Videos are grouped into AlbumBeans, and each group becomes one decoration entry holding
        // its start position, date and video count.
        result = AlbumBean.getClassifyAlbumBeanByVideoBean(videoBeanList);
        decorationBeanList = getDecorationBeanByAlbumBean(result);
        if (gridLayoutManager == null) {
            gridLayoutManager = new GridLayoutManager(getContext(), 3);
            // The lookup reads the decorationBeanList field each time it lays out, so it follows
            // the list that later setDecoration calls assign without a new manager.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The grid has 3 spans; AoniBeanDecorationUtils decides how many of them each
                    // position takes, based on the group entries.
                    return AoniBeanDecorationUtils.getSpanSize(decorationBeanList, position);
                }
            });
            urgentRv.setLayoutManager(gridLayoutManager);
        }
        // The old decoration is removed first; otherwise each refresh would add another set of
        // group headers on top of the old ones.
        if (decoration != null) {
            urgentRv.removeItemDecoration(decoration);
        }
        decoration = new AlbumDecoration(decorationBeanList);
        urgentRv.addItemDecoration(decoration);
    }

    private List<AlbumDecoration.DecorationBean> getDecorationBeanByAlbumBean(List<AlbumBean> albumBeanList) {
        List<AlbumDecoration.DecorationBean> decorationBeanList = new ArrayList<AlbumDecoration.DecorationBean>();
        for (int i = 0; i < albumBeanList.size(); i++) {
            decorationBeanList.add(new AlbumDecoration.DecorationBean(albumBeanList.get(i).getPosition(), albumBeanList.get(i).getDate(), albumBeanList.get(i).getVideoBeanList().size()));
        }
        return decorationBeanList;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocalSaveEvent event) {
        // Collects the file paths of the checked videos. The list is rebuilt on every event, so
        // earlier selections do not carry over.
        saveBeans.clear();
        for (int i = 0; i < videoBeanList.size(); i++) {
            if (videoBeanList.get(i).isCheck()) {
                saveBeans.add(videoBeanList.get(i).path);
            }
        }
        if (saveBeans != null) {
            // The callbacks only show and hide the progress dialog; a failure dismisses it without
            // any message, and onProgress does nothing.
            MediaStoreManager.getInstance(getActivity()).addVideoToAlbum(saveBeans, new MediaStoreSaveCallBack() {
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
                    Toast.makeText(getActivity(), R.string.video_saved, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed(String error) {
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
        // A checked item leaves the list only if its video file was deleted. Its GPS file, whose
        // path is derived from the video path, is deleted then too and that result is ignored.
        for (int i = 0; i < videoBeanList.size(); i++) {
            if (videoBeanList.get(i).isCheck()) {
                File file = new File(videoBeanList.get(i).getPath());
                boolean isFileDelete = file.delete();
                File gpsFile = new File(DownLoadManager.getInstance().getGpsPathByDownloadPath(videoBeanList.get(i).getPath()));
                if (isFileDelete) {
                    gpsFile.delete();
                    deleteBeans.add(videoBeanList.get(i));
                }
            }
        }
        // deleteBeans is cleared after removeAll so the next delete starts empty.
        if (deleteBeans.size() > 0) {
            videoBeanList.removeAll(deleteBeans);
            deleteBeans.clear();
            // The view update runs through runOnUiThread and dismisses the dialog with a success
            // toast. When the list becomes empty, it shows the no-data view and leaves the
            // adapter's data untouched.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoBeanList == null || videoBeanList.isEmpty()) {
                        ViewUtil.showContentLayout(1, mLayoutNoDataView, mSwipe, R.mipmap.video_empty, getActivity().getResources().getString(R.string.urgent_video_empty_hint));
                    } else {
                        videoAdapter.setData(videoBeanList);
                        // Setting the adapter again makes the grid rebind every row against the
                        // shortened list.
                        urgentRv.setAdapter(videoAdapter);
                        setDecoration();
                    }
                    progressDialog.dismiss();
                    Toast.makeText(MyApplication.getInstance(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // When no file was deleted, the dialog is closed without a toast.
            progressDialog.dismiss();
        }
    }

    /**
     * Returns 0 before the first load, when the list is still null.
     */
    public int getVideoNum() {
        return videoBeanList == null ? 0 : videoBeanList.size();
    }


    /**
     * Returns the first checked video in list order, or null if none is checked; with items 2 and
     * 5 checked it returns item 2.
     */
    public VideoBean getSelectedVideoBean() {
        for (int i = 0; i < videoBeanList.size(); i++) {
            if (videoBeanList.get(i).isCheck()) {
                return videoBeanList.get(i);
            }
        }
        return null;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            EventBus.getDefault().unregister(this);
        } else {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onItemLongClick(View view, int position, boolean isEditMode) {
        // The position and edit flag are ignored; the event only asks other subscribers to enter
        // edit mode.
        EventBus.getDefault().post(new LongClickEditEvent());
    }

    @Override
    public void onItemClick(CheckBox checkBox, int position, boolean isEditMode) {
        if (!isEditMode) {
            // The player receives the tapped position under "position" with request code 10001.
            // The whole list is posted sticky, so the player can read it after it starts.
            ActivityUtils.jumpActivityForResult(getActivity(), PlayVideoActivity.class, "position", position, 10001);
            EventBus.getDefault().postSticky(new PlayVideoDataEvent(videoBeanList));
        } else {
            // In edit mode a tap flips the checkbox, pressing it briefly so the press state shows
            // during the toggle.
            checkBox.setPressed(true);
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
            checkBox.setPressed(false);

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus, whatever the last visibility hint was.
        EventBus.getDefault().unregister(this);
        // Cancels any MediaStore save still running for this fragment's activity.
        MediaStoreManager.getInstance(getActivity()).cancelAll();
        videoAdapter.unregisterEventBusForAdapter();
    }
}
