/*
 * Lists offline map cities in two sections, those still downloading and those finished, and keeps
 * them in step with the shared OfflineMapDownloadManager singleton. loadMapData registers this
 * fragment as the manager's listener and pulls fresh lists. Every refresh path goes through it:
 * the first data load, becoming visible, a finished download, a successful removal or an update.
 * Progress callbacks patch the matching downloading row in place. A tap on a row opens a popup
 * menu whose delete or update choice is sent to the manager, and the picked city is kept in
 * offlineMapCityInfo for the later callbacks.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.adpter.listener.OnDownloadManagerItemClickListener;
import cn.renlario.aonicardv.module.adpter.my.OfflineMapDownloadedAdapter;
import cn.renlario.aonicardv.module.adpter.my.OfflineMapDownloadingAdapter;
import cn.renlario.aonicardv.module.map.download.OfflineMapCityInfo;
import cn.renlario.aonicardv.module.map.download.OfflineMapDownloadListener;
import cn.renlario.aonicardv.module.map.download.OfflineMapDownloadManager;
import cn.renlario.aonicardv.module.ui.base.BaseFragment;

import com.amap.api.maps.offlinemap.OfflineMapStatus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class OfflineMapDownloadManagerFragment extends BaseFragment implements OfflineMapDownloadListener, OnDownloadManagerItemClickListener {
    @BindView(R.id.tv_downloading)
    TextView downloadingTv;//下载中标题

    @BindView(R.id.rv_downloading)
    RecyclerView downloadingRv;//下载中列表

    @BindView(R.id.tv_downloaded)
    TextView downloadedTv;//已下载标题

    @BindView(R.id.rv_downloaded)
    RecyclerView downloadedRv;//已下载列表

    @BindView(R.id.ll_empty)
    LinearLayout emptyLL;//空标题

    private OfflineMapDownloadingAdapter offlineMapDownloadingAdapter;
    private OfflineMapDownloadedAdapter offlineMapDownloadedAdapter;
    //已经下载的地图数据
    private List<OfflineMapCityInfo> offlineMapDownloadedCityList;
    //下载中的地图数据
    private List<OfflineMapCityInfo> offlineMapDownloadingCityList;

    /**
     * City of the row whose popup menu was opened last; the menu handlers and onCheckUpdate act on
     * it, so a later tap on another row changes which city they delete or update.
     */
    OfflineMapCityInfo offlineMapCityInfo;

    @Override
    public void findViewById(View sourceView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(R.layout.fragment_offline_map_download_manager);
    }

    @Override
    public void initVariable() {
        offlineMapDownloadingAdapter = new OfflineMapDownloadingAdapter();
        offlineMapDownloadedAdapter = new OfflineMapDownloadedAdapter();
    }

    @Override
    public void setListener() {
        offlineMapDownloadingAdapter.setOnDownloadManagerItemClickListener(this);
        offlineMapDownloadedAdapter.setOnDownloadManagerItemClickListener(this);
    }

    @Override
    public void initData() {
        downloadedRv.setLayoutManager(new LinearLayoutManager(getContext()));
        downloadingRv.setLayoutManager(new LinearLayoutManager(getContext()));
        downloadedRv.setAdapter(offlineMapDownloadedAdapter);
        downloadingRv.setAdapter(offlineMapDownloadingAdapter);
        loadMapData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapters are created in initVariable, and this hint can arrive before that; the
        // reload is skipped until both adapters exist, since it would have none to fill.
        if (isVisibleToUser && null != offlineMapDownloadingAdapter && null != offlineMapDownloadedAdapter) {
            loadMapData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are unbound: the manager's later callbacks no longer come here until a new
        // view loads the lists again.
        OfflineMapDownloadManager.getInstance().setOfflineMapDownloadListener(null);
    }

    /**
     * Re-reads both lists from the manager on each call instead of keeping them. A section's title
     * and list are hidden when its list is empty, and setData is then not called, so the hidden
     * adapter keeps its old rows. The empty layout shows only when both lists are empty.
     */
    private void loadMapData() {
        // Registering here rather than once puts this fragment back as the listener after
        // onDestroyView cleared it.
        OfflineMapDownloadManager.getInstance().setOfflineMapDownloadListener(this);
        offlineMapDownloadedCityList = OfflineMapDownloadManager.getInstance().getDownloadedCityList();
        if (offlineMapDownloadedCityList.isEmpty()) {
            downloadedTv.setVisibility(View.GONE);
            downloadedRv.setVisibility(View.GONE);
        } else {
            downloadedTv.setVisibility(View.VISIBLE);
            downloadedRv.setVisibility(View.VISIBLE);
            offlineMapDownloadedAdapter.setData(offlineMapDownloadedCityList);
        }

        offlineMapDownloadingCityList = OfflineMapDownloadManager.getInstance().getDownloadingCityList();
        if (offlineMapDownloadingCityList.isEmpty()) {
            downloadingTv.setVisibility(View.GONE);
            downloadingRv.setVisibility(View.GONE);
        } else {
            downloadingTv.setVisibility(View.VISIBLE);
            downloadingRv.setVisibility(View.VISIBLE);
            offlineMapDownloadingAdapter.setData(offlineMapDownloadingCityList);
        }

        if (offlineMapDownloadedCityList.isEmpty() && offlineMapDownloadingCityList.isEmpty()) {
            emptyLL.setVisibility(View.VISIBLE);
        } else {
            emptyLL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownload(int status, int completeCode, String cityName) {
        // A callback can arrive after the view is gone, and the bound list would then be unusable.
        if (null == downloadingRv) {
            return;
        }
        int position = -1;
        OfflineMapDownloadingAdapter.ViewHolder viewHolder;
        for (int i = 0; i < offlineMapDownloadingCityList.size(); i++) {
            if (!offlineMapDownloadingCityList.get(i).getCity().equals(cityName)) {
                continue;
            }
            position = i;
            // Below 100 only the on-screen row is patched: completeCode 45 sets the bar to 45 and
            // refreshes the state text. findViewHolderForAdapterPosition gives null for a row that
            // is not on screen, and then nothing changes until that row is bound again.
            if (completeCode < 100) {
                viewHolder = (OfflineMapDownloadingAdapter.ViewHolder) downloadingRv.findViewHolderForAdapterPosition(position);
                if (null != viewHolder && null != viewHolder.downloadOfflineMapPb) {
                    viewHolder.downloadOfflineMapPb.setProgress(completeCode);
                }
                if (null != viewHolder && null != viewHolder.progressTv) {
                    viewHolder.progressTv.setText(offlineMapDownloadingAdapter.getState(offlineMapDownloadingCityList.get(i)));
                }
            } else {
                // At 100 the city has finished, so the whole page reloads and the city moves from
                // the downloading section to the downloaded one.
                loadMapData();
            }
            break;
        }
    }

    @Override
    public void onCheckUpdate(boolean hasNewVersion, String mapName) {
        if (hasNewVersion) {//发现地图有最新版本
            // 更新地图
            //如果有版本就直接下载最新版本
            if (MyApplication.typeMap == 0) {
                OfflineMapDownloadManager.getInstance().downloadByCityCode(offlineMapCityInfo.getCode());
            }
            //刷新页面
            loadMapData();
        } else {//当前地图没有数据或者已经是最新版本，不能进行更新操作
            Toast.makeText(getContext(), getString(R.string.my_offline_map_update_hint1), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRemove(boolean success, String mapName, String describe) {
        // A failed removal leaves the lists as they were.
        if (success) {
            loadMapData();
        }
    }

    @Override
    public void OnDownloadManagerItemClick(int type, final int position, View v, float x, float y) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        switch (type) {
            case 0:
                offlineMapCityInfo = offlineMapDownloadingCityList.get(position);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are told apart by group id, since every item uses item id 0; in
                        // this menu group 0 is delete and no other group is added.
                        switch (item.getGroupId()) {
                            case 0:
                                OfflineMapDownloadManager.getInstance().deleteByMapName(offlineMapCityInfo.getCity());
                                break;
                        }
                        return false;
                    }
                });
                break;
            // Downloaded rows also get an update item in group 1 with order 3. Delete is added for
            // both lists after the switch with order 2, so it sorts ahead of update.
            case 1:
                // 添加下载列表的item
                popupMenu.getMenu().add(1, 0, 3, R.string.my_update);
                offlineMapCityInfo = offlineMapDownloadedCityList.get(position);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getGroupId()) {
                            case 0:
                                OfflineMapDownloadManager.getInstance().deleteByMapName(offlineMapCityInfo.getCity());
                                break;
                            case 1://更新
                                //查看当前是否已经是最新的数据(高德地图sdk的时候使用)
                                if (MyApplication.typeMap == 0) {
                                    //高德地图
                                    //检查地图更新信息
                                    OfflineMapDownloadManager.getInstance().updateByCityCode(offlineMapCityInfo.getCode());
                                } else {
                                    // For other map types the stored state decides. NEW_VERSION
                                    // reports an update, and because typeMap is not 0, that only
                                    // reloads the lists. Any other state shows the hint toast.
                                    if (offlineMapCityInfo.getState() == OfflineMapStatus.NEW_VERSION) {
                                        onCheckUpdate(true, offlineMapCityInfo.getCity());
                                    } else {
                                        onCheckUpdate(false, offlineMapCityInfo.getCity());
                                    }
                                }
                                break;
                        }
                        return false;
                    }
                });
                break;
        }
        // 添加下载列表的item
        popupMenu.getMenu().add(0, 0, 2, R.string.delete);
        // PopupMenu's private mPopup helper is read and its show(int, int) invoked. show() on the
        // PopupMenu itself is never called, so if the field or method cannot be reached the
        // exception is printed and no menu appears.
        try {
            // 通过反射调用 MenuPopupHelper.show(x, y) 以指定弹出位置
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper mHelper = (MenuPopupHelper) field.get(popupMenu);
            Method method = mHelper.getClass().getDeclaredMethod("show", int.class, int.class);
            method.setAccessible(true);
            method.invoke(mHelper, (int) x, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
