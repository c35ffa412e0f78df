package cn.renlario.aonicardv.net.download;

import android.net.Uri;

/**
 * Callback of DownLoadManager.download, called on the main thread.
 */
public abstract class DownLoadCallBack {

    public void onStart() {
    }

    public abstract void onError(String errMsg, String localFullPath);

    public abstract void onProgress(long current, long total);

    public abstract void onCompleted(String localPath, Uri uri);
}
