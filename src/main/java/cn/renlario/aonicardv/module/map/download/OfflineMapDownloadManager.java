/*
 * Wraps AMap's offline map manager as one shared instance. Each public call goes through
 * getManager, and when that yields null the call does nothing or returns an empty list. Requests
 * go to AMap, and its answers come back through the three overrides at the bottom, which pass them
 * to the one listener set last. Only the list from the latest getDownloadingCityList call gets
 * progress written into it.
 */
package cn.renlario.aonicardv.module.map.download;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;

import java.util.ArrayList;
import java.util.List;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.util.LogUtil;

/**
 * Offline maps over AMap's OfflineMapManager (typeMap 0). Google's map SDK has no offline maps,
 * so with it both lists stay empty. The downloading rows handed out are kept and their progress
 * and state updated before the listener hears of it; the listener is called on the main thread.
 */
public class OfflineMapDownloadManager implements OfflineMapManager.OfflineMapDownloadListener {
    private static final String TAG = "OfflineMapDownloadManager";
    /**
     * Made lazily under the class lock in getInstance and never replaced afterwards.
     */
    private static OfflineMapDownloadManager instance;
    private OfflineMapManager offlineMapManager;
    private OfflineMapDownloadListener listener;
    /**
     * Bound to the main looper, so anything posted from any thread runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced, not cleared, on each getDownloadingCityList call, so a list handed out earlier
     * stops getting updates.
     */
    private List<OfflineMapCityInfo> downloadingList = new ArrayList<>();

    public static synchronized OfflineMapDownloadManager getInstance() {
        if (instance == null) {
            instance = new OfflineMapDownloadManager();
        }
        return instance;
    }

    // Null unless the Gaode map is chosen; made on first use
    private OfflineMapManager getManager() {
        if (MyApplication.typeMap != 0) {
            return null;
        }
        if (offlineMapManager == null) {
            // Built with this object as its listener, which is how AMap's answers reach the
            // overrides below; it is made once and then reused.
            offlineMapManager = new OfflineMapManager(MyApplication.getInstance(), this);
        }
        return offlineMapManager;
    }

    public void setOfflineMapDownloadListener(OfflineMapDownloadListener listener) {
        this.listener = listener;
    }

    public List<OfflineMapCityInfo> getDownloadedCityList() {
        OfflineMapManager manager = getManager();
        // A fresh list each call; these entries are not kept and get no progress updates.
        return manager == null ? new ArrayList<OfflineMapCityInfo>() : toInfoList(manager.getDownloadOfflineMapCityList());
    }

    public List<OfflineMapCityInfo> getDownloadingCityList() {
        OfflineMapManager manager = getManager();
        downloadingList = manager == null ? new ArrayList<OfflineMapCityInfo>() : toInfoList(manager.getDownloadingCityList());
        return downloadingList;
    }

    public void downloadByCityCode(String code) {
        OfflineMapManager manager = getManager();
        if (manager == null) {
            return;
        }
        try {
            manager.downloadByCityCode(code);
        } catch (AMapException e) {
            // A failed request is only logged, and the listener hears nothing.
            LogUtil.e(TAG, "download " + code + ": " + e.getErrorMessage());
        }
    }

    // The answer comes through onCheckUpdate
    public void updateByCityCode(String code) {
        OfflineMapManager manager = getManager();
        if (manager == null) {
            return;
        }
        try {
            manager.updateOfflineCityByCode(code);
        } catch (AMapException e) {
            LogUtil.e(TAG, "update " + code + ": " + e.getErrorMessage());
            // A failed update is reported as no new version, with the city code passed where the
            // map name goes.
            onCheckUpdate(false, code);
        }
    }

    // The answer comes through onRemove
    public void deleteByMapName(String cityName) {
        OfflineMapManager manager = getManager();
        if (manager != null) {
            manager.remove(cityName);
        }
    }

    private static List<OfflineMapCityInfo> toInfoList(List<OfflineMapCity> cities) {
        List<OfflineMapCityInfo> list = new ArrayList<>();
        if (cities != null) {
            for (OfflineMapCity city : cities) {
                // Each AMap city is copied into a plain entry, and a null list from AMap gives an
                // empty one.
                list.add(new OfflineMapCityInfo(city.getCity(), city.getCode(), city.getState(), city.getcompleteCode(), city.getSize()));
            }
        }
        return list;
    }

    //=========================AMap's answers, handed on on the main thread
    @Override
    public void onDownload(final int status, final int completeCode, final String cityName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread, the same thread the adapters read the list on, so
                // entries do not change while rows are being bound.
                for (OfflineMapCityInfo info : downloadingList) {
                    // Matches by city name, so every entry with that name is updated; a name not
                    // in the list only reaches the listener.
                    if (info.getCity().equals(cityName)) {
                        info.setState(status);
                        info.setCompleteCode(completeCode);
                    }
                }
                if (listener != null) {
                    listener.onDownload(status, completeCode, cityName);
                }
            }
        });
    }

    @Override
    public void onCheckUpdate(final boolean hasNewVersion, final String mapName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCheckUpdate(hasNewVersion, mapName);
                }
            }
        });
    }

    @Override
    public void onRemove(final boolean success, final String mapName, final String describe) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRemove(success, mapName, describe);
                }
            }
        });
    }
}
