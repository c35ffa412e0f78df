/*
 * Shows the videos stored under DownLoadManager.NORMAL_VIDEO_PATH in a three-column grid with date
 * headers, and saves or deletes the ones the user has checked. getData fills videoBeanList and
 * posts a message; the handler then hands the list to the adapter and rebuilds the headers in
 * setDecoration. Save, delete and permission requests arrive as EventBus events and act on the
 * entries whose isCheck() is true. The fragment registers on the bus while it is visible to the
 * user, and its adapter registers separately from initData until a new view replaces it or the
 * fragment is destroyed.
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
import cn.renlario.aonicardv.module.adpter.album.VideoAdapter;
import cn.renlario.aonicardv.module.adpter.listener.OnAlbumItemClickListener;
import cn.renlario.aonicardv.module.adpter.listener.OnAlbumItemLongClickListener;
import cn.renlario.aonicardv.module.ui.base.BaseFragment;
import cn.renlario.aonicardv.net.download.DownLoadManager;
import cn.renlario.aonicardv.util.ActivityUtils;
import cn.renlario.aonicardv.util.AoniBeanDecorationUtils;
import cn.renlario.aonicardv.util.DialogUtils;
import cn.renlario.aonicardv.util.LogUtil;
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

public class VideoFragment extends BaseFragment implements OnAlbumItemLongClickListener, OnAlbumItemClickListener {

    private View mLayoutNoDataView;
    private SwipeRefreshLayout mSwipe;
    RecyclerView videoRv;
    private VideoAdapter videoAdapter;
    GridLayoutManager gridLayoutManager;
    private AlbumDecoration decoration;

    /**
     * Scratch list for one delete pass; it is filled with the removed entries and cleared again
     * before the pass ends.
     */
    private List<VideoBean> deleteBeans = new ArrayList<>();
    /**
     * Paths of the checked videos, rebuilt from scratch on each save event.
     */
    private List<String> saveBeans = new ArrayList<>();

    /**
     * Single list shared by the adapter, the header decoration, save, delete and the player event;
     * it stays null until the first getData.
     */
    public List<VideoBean> videoBeanList;
    public List<AlbumDecoration.DecorationBean> decorationBeanList;
    private List<AlbumBean> result;

    private Dialog roundProgressDialog;
    private DialogUtils dialogUtils;
    private ProgressDialog progressDialog;

    /**
     * The only message code this handler reacts to; getData sends it after each load.
     */
    private final int MSG_GETINFO_SUSSCES = 200;

    /**
     * A Handler built without a Looper uses the Looper of the thread that creates the fragment.
     * Its messages are handled after getData has returned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GETINFO_SUSSCES:
                    mSwipe.setRefreshing(false);

                    // With no videos, state 1 is shown with the empty-video image and hint;
                    // otherwise state 3 is shown.
                    if (videoBeanList == null || videoBeanList.isEmpty()) {
                        ViewUtil.showContentLayout(1, mLayoutNoDataView, mSwipe, R.mipmap.video_empty,
                                getActivity().getResources().getString(R.string.video_empty_hint));
                    } else
                        ViewUtil.showContentLayout(3, mLayoutNoDataView, mSwipe);

                    // The adapter gets the list before setDecoration, so the header positions are
                    // computed from the same entries the grid shows.
                    videoAdapter.setData(videoBeanList);
                    setDecoration();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public VideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(R.layout.fragment_video);
    }

    @Override
    public void initVariable() {
        dialogUtils = new DialogUtils();
        // Not cancelable, so only the save callbacks can close this dialog.
        roundProgressDialog = dialogUtils.getCustomProgressDialog(getContext());
        roundProgressDialog.setCancelable(false);
        progressDialog = dialogUtils.getProgressDialog(getContext());
        // Cleared so that the next setDecoration creates a grid manager and attaches it to the
        // current RecyclerView.
        gridLayoutManager = null;
    }

    @Override
    public void findViewById(View view) {
        mLayoutNoDataView = view.findViewById(R.id.layout_no_data_view);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.srl_video);
        videoRv = (RecyclerView) view.findViewById(R.id.rv_video);
        // State 0 is shown until the first load completes.
        ViewUtil.showContentLayout(0, mLayoutNoDataView, mSwipe);
        // A new view gets a new adapter: the one of the earlier view leaves the event bus.
        if (videoAdapter != null) {
            videoAdapter.unregisterEventBusForAdapter();
        }
        videoAdapter = new VideoAdapter(this);
        videoRv.setAdapter(videoAdapter);
    }

    @Override
    public void setListener() {
        //设置颜色
        mSwipe.setColorSchemeResources(R.color.com_background3);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While items are being selected, a pull to refresh is cancelled so that reloading
                // cannot drop the check marks.
                if (videoAdapter.isEditMode())
                    mSwipe.setRefreshing(false);
                else
                    getData();
            }
        });

        videoAdapter.setOnItemClickListener(this);
        videoAdapter.setOnItemLongClickListener(this);
    }

    @Override
    public void initData() {

        // The adapter is registered on the event bus before the first load.
        videoAdapter.registerEventBusForAdapter();

        getData();
    }

    /**
     * 获取视频数据
     */
    private void getData() {
        // Without storage permission an empty list is posted, so the empty view appears; a
        // PremissionEvent for tab 0 loads the list again later.
        if (PermissionUtil.checkExternalStorage(getActivity())) {
            videoBeanList = VideoUtils.getVideo(DownLoadManager.NORMAL_VIDEO_PATH);
            mHandler.sendEmptyMessage(MSG_GETINFO_SUSSCES);
        } else {
            videoBeanList = new ArrayList<VideoBean>();
            mHandler.sendEmptyMessage(MSG_GETINFO_SUSSCES);
        }
    }

    /**
     * 设置头部
     */
    private void setDecoration() {

        // Groups the videos by date; each group knows its start position in the flat list and its
        // videos.
        result = AlbumBean.getClassifyAlbumBeanByVideoBean(videoBeanList);
        LogUtil.e("llcTest1022", "-------------result:" + result.toString());
        //获取日期位置列表
        decorationBeanList = getDecorationBeanByAlbumBean(result);
        if (gridLayoutManager == null) {
            gridLayoutManager = new GridLayoutManager(getContext(), 3);
            // The lookup reads the field decorationBeanList each time it is called, so lists built
            // by later calls are used without creating a new lookup.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return AoniBeanDecorationUtils.getSpanSize(decorationBeanList, position);
                }
            });
            videoRv.setLayoutManager(gridLayoutManager);
        }
        //设置日期位置
        if (decoration != null) videoRv.removeItemDecoration(decoration);
        // The previous decoration is removed just above; without that step, each rebuild would
        // draw the date headers one more time.
        decoration = new AlbumDecoration(decorationBeanList);
        videoRv.addItemDecoration(decoration);
    }

    /**
     * 将数据转换为DecorationBean
     */
    private List<AlbumDecoration.DecorationBean> getDecorationBeanByAlbumBean(List<AlbumBean> result) {
        List<AlbumDecoration.DecorationBean> decorationBeanList = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            // Each group becomes one header entry with its start position, date and count. For
            // example, a group that starts at position 0 and holds 4 videos gives
            // DecorationBean(0, date, 4).
            decorationBeanList.add(new AlbumDecoration.DecorationBean(result.get(i).getPosition(),
                    result.get(i).getDate(), result.get(i).getVideoBeanList().size()));
        }
        return decorationBeanList;
    }

    /**
     * 保存视频
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocalSaveEvent event) {

        // Cleared first so paths from an earlier save are not saved again.
        saveBeans.clear();
        for (int i = 0; i < videoBeanList.size(); i++) {
            if (videoBeanList.get(i).isCheck())
                saveBeans.add(videoBeanList.get(i).path);
        }

        if (saveBeans != null) {
            // The callbacks show the round dialog on start and dismiss it on success or failure.
            // Only success shows a toast, and progress reports are ignored.
            MediaStoreManager.getInstance(getActivity()).addVideoToAlbum(saveBeans, new MediaStoreSaveCallBack() {
                @Override
                public void onStart() {
                    if (roundProgressDialog != null) roundProgressDialog.show();
                }

                @Override
                public void onSuccess() {
                    if (roundProgressDialog != null) roundProgressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.video_saved, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed(String message) {
                    if (roundProgressDialog != null) roundProgressDialog.dismiss();
                }

                @Override
                public void onProgress(int total, int progress) {

                }
            });
        }
    }

    /**
     * 删除数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocalDeleteEvent event) {
        // Subscribed on MAIN, so the dialog is shown and the files are deleted on the UI thread,
        // and the dialog cannot be cancelled while that runs.
        progressDialog.setMessage(getString(R.string.recorder_album_delete_file_hint));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Each checked video is deleted, and its GPS file with it once the video is gone. Only
        // entries whose video file was really deleted leave the list; the GPS result is ignored.
        for (int i = 0; i < videoBeanList.size(); i++) {
            if (videoBeanList.get(i).isCheck()) {
                boolean deleteFile = new File(videoBeanList.get(i).getPath()).delete();
                // The GPS file path is derived from the video path by DownLoadManager.
                String gpsPath = DownLoadManager.getInstance().getGpsPathByDownloadPath(videoBeanList.get(i).getPath());
                if (deleteFile) {
                    new File(gpsPath).delete();
                    deleteBeans.add(videoBeanList.get(i));
                }
            }
        }

        // If no file was deleted, the list and the view stay as they are and only the dialog is
        // closed.
        if (deleteBeans.size() > 0) {
            videoBeanList.removeAll(deleteBeans);
            deleteBeans.clear();
            // Events for this method are delivered on the main thread, so runOnUiThread runs this
            // block at once rather than queueing it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the last video is gone, the empty view replaces the grid; otherwise the
                    // grid and its date headers are rebuilt from the shortened list.
                    if (videoBeanList == null || videoBeanList.isEmpty()) {
                        ViewUtil.showContentLayout(1, mLayoutNoDataView, mSwipe, R.mipmap.video_empty,
                                getActivity().getResources().getString(R.string.video_empty_hint));
                    } else {
                        videoAdapter.notifyDataSetChanged();
                        setDecoration();
                    }
                    progressDialog.dismiss();
                    Toast.makeText(MyApplication.getInstance(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                }
            });
        } else progressDialog.dismiss();
    }

    /**
     * 返回视频数量
     */
    public int getVideoNum() {
        // 0 before the first load as well as when the folder has no videos.
        return videoBeanList == null ? 0 : videoBeanList.size();
    }

    public VideoBean getSelectedVideoBean() {

        // Returns the first checked video in list order, or null when none is checked.
        for (int i = 0; i < videoBeanList.size(); i++) {
            if (videoBeanList.get(i).isCheck())
                return videoBeanList.get(i);
        }

        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PremissionEvent event) {
        // Only an event with tab 0 reloads this list.
        if (event.tab == 0)
            getData();
    }

    /**
     * 再次回到页面，显示数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // An unloaded or empty list is read again from disk. A loaded list is shown again and its
        // headers are rebuilt without reading the folder again.
        if (videoBeanList == null || videoBeanList.isEmpty()) {
            getData();
        } else {
            ViewUtil.showContentLayout(3, mLayoutNoDataView, mSwipe);
            videoAdapter.notifyDataSetChanged();
            setDecoration();
        }
    }

    @Override
    public void onItemLongClick(View view, int position, boolean isEdit) {
        // A long press only posts LongClickEditEvent; this fragment does not change the edit mode
        // itself.
        EventBus.getDefault().post(new LongClickEditEvent());
    }

    @Override
    public void onItemClick(CheckBox view, int position, boolean isEdit) {
        if (!isEdit) {
            // Outside edit mode the player is opened with the clicked position and request code
            // 10001. The whole list follows as a sticky event, so a subscriber that registers
            // after this post still receives it.
            ActivityUtils.jumpActivityForResult(getActivity(), PlayVideoActivity.class, "position", position, 10001);
            EventBus.getDefault().postSticky(new PlayVideoDataEvent(videoBeanList));
        } else {
            // In edit mode a click toggles the check box, with the pressed state set for the
            // duration of the change.
            view.setPressed(true);
            if (view.isChecked())
                view.setChecked(false);
            else
                view.setChecked(true);
            view.setPressed(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Registration follows visibility, so save, delete and permission events reach only the
        // fragment the user can see.
        if (!isVisibleToUser) {
            EventBus.getDefault().unregister(this);
        } else {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends bus delivery, cancels pending MediaStore work and unregisters the adapter, which
        // initData had registered on its own.
        EventBus.getDefault().unregister(this);
        MediaStoreManager.getInstance(getActivity()).cancelAll();

        videoAdapter.unregisterEventBusForAdapter();
    }
}
