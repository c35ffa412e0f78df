/*
 * Keeps one shared OkHttpClient, optionally bound to a chosen Network, and streams files into the
 * phone's download folders. setNetwork only stores the network; settingOk must be called after it
 * to rebuild the client. download takes the client current at call time and reads the body on the
 * io scheduler. It emits arrays of bytes so far and total, and hands those, completion or errors
 * to a DownLoadCallBack on the main thread.
 */
package cn.renlario.aonicardv.net.download;

import android.net.Network;
import android.net.Uri;
import android.os.Environment;

import cn.renlario.aonicardv.net.NetRequestClient;
import cn.renlario.aonicardv.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Downloads files to the phone.
 */
public class DownLoadManager {
    private static final String TAG = "DownLoadManager";
    // Folders of the files downloaded to the phone (the album lists them).
    public static final String DOWNLOAD_PATH_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AoniCarDV";
    public static final String NORMAL_VIDEO_PATH = DOWNLOAD_PATH_ROOT + "/Normal";
    public static final String URGENT_VIDEO_PATH = DOWNLOAD_PATH_ROOT + "/Urgent";
    public static final String PHOTO_PATH = DOWNLOAD_PATH_ROOT + "/Photo";
    private static final String GPS_FILE_SUFFIX = ".gps";
    private static DownLoadManager instance;

    private OkHttpClient client;
    private Network network;

    private DownLoadManager() {
        settingOk();
    }

    /**
     * Lazy singleton; synchronized so two threads asking at once cannot build two instances.
     */
    public static synchronized DownLoadManager getInstance() {
        if (instance == null) {
            instance = new DownLoadManager();
        }
        return instance;
    }

    // The network the next downloads go over (null: the process default); applied by settingOk.
    public DownLoadManager setNetwork(Network network) {
        this.network = network;
        return this;
    }

    /**
     * Builds a new client on each call with 10 s connect and 30 s read timeouts; downloads already
     * running keep the client they started with.
     */
    public DownLoadManager settingOk() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        if (network != null) {
            // Sockets from this factory go over that network even when another network is the
            // default.
            builder.socketFactory(network.getSocketFactory());
        }
        client = builder.build();
        return this;
    }

    /**
     * GPS side-file of a downloaded video: beside it, same name with ".gps",
     * e.g. Normal/20240501120000.MP4 -> Normal/20240501120000.gps.
     */
    public String getGpsPathByDownloadPath(String downloadPath) {
        String path = downloadPath == null ? "" : downloadPath;
        int dot = path.lastIndexOf('.');
        // The extension is stripped only when the last dot comes after the last slash. So
        // "/a.b/file" gives "/a.b/file.gps", "file" gives "file.gps" and a null path gives ".gps".
        if (dot > path.lastIndexOf('/')) {
            path = path.substring(0, dot);
        }
        return path + GPS_FILE_SUFFIX;
    }

    /**
     * Downloads url into localPath on the io scheduler. The callback runs on the main thread;
     * unsubscribing stops the download and a partial file is deleted.
     */
    public Subscription download(final String url, final String localPath, final DownLoadCallBack callBack) {
        final OkHttpClient okHttpClient = client;
        // onStart runs synchronously on the calling thread, before any network work starts.
        callBack.onStart();
        // onBackpressureLatest lets a slow main thread drop older progress arrays and keep only
        // the newest, so progress events never queue up.
        return Observable.create(new Observable.OnSubscribe<long[]>() {
            @Override
            public void call(Subscriber<? super long[]> subscriber) {
                File file = new File(localPath);
                try {
                    Response response = okHttpClient.newCall(new Request.Builder().url(url).build()).execute();
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body becomes an IOException, which the catch
                    // below turns into file deletion and onError.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // OkHttp reports -1 here when the length is unknown.
                    long total = body.contentLength();
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = body.byteStream();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        long lastPercent = -1;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            // Cancellation is checked between chunks; throwing sends control to
                            // the catch, which removes the partial file.
                            if (subscriber.isUnsubscribed()) {
                                throw new IOException("cancelled");
                            }
                            out.write(buffer, 0, len);
                            current += len;
                            // One progress event per percent.
                            long percent = total > 0 ? current * 100 / total : current;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                subscriber.onNext(new long[]{current, total});
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    file.delete();
                    LogUtil.e(TAG, "download " + url + ": " + e.getMessage());
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .onBackpressureLatest()
                .observeOn(NetRequestClient.mainThread)
                .subscribe(new Subscriber<long[]>() {
                    @Override
                    public void onNext(long[] progress) {
                        callBack.onProgress(progress[0], progress[1]);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // errMsg is the exception's message, which can be null.
                        callBack.onError(e.getMessage(), localPath);
                    }

                    @Override
                    public void onCompleted() {
                        callBack.onCompleted(localPath, Uri.fromFile(new File(localPath)));
                    }
                });
    }
}
