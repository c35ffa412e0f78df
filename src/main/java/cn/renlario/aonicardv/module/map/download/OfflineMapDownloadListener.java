package cn.renlario.aonicardv.module.map.download;

/**
 * What OfflineMapDownloadManager reports, on the main thread; the same shape as AMap's
 * OfflineMapManager.OfflineMapDownloadListener.
 */
public interface OfflineMapDownloadListener {
    // completeCode: 0-100
    void onDownload(int status, int completeCode, String cityName);

    void onCheckUpdate(boolean hasNewVersion, String mapName);

    void onRemove(boolean success, String mapName, String describe);
}
