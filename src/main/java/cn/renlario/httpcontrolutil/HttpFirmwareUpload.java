/*
 * Sends a firmware file to the given URL as a single multipart part on this thread, and reports
 * start, progress, success or error on the activity's UI thread. run posts onStart, may append the
 * file's MD5 to the URL depending on CarControl.DeviceInfo.chip, and then executes the request
 * synchronously through a shared OkHttpClient. ProgressRequestBody streams the file and posts a
 * fraction after each chunk, so progress reaches the UI before the final success or error. Any
 * exception thrown in run ends as one onError carrying its message.
 */
package cn.renlario.httpcontrolutil;

import android.app.Activity;
import android.util.Log;

import cn.renlario.aonicardv.util.EncrytUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

/**
 * Uploads a firmware file to the recorder as multipart form data on its own thread, like
 * HttpFileUpload. The listener is called on the activity's UI thread. Success is HTTP 200; the
 * recorder then reports the install result as a notification.
 */
public class HttpFirmwareUpload extends Thread {
    private static String TAG = HttpFirmwareUpload.class.getSimpleName();
    /**
     * Shared by every upload. The 60 s write and read timeouts apply to each I/O step, not to the
     * whole transfer.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private String upload_url;
    private String upload_key;
    private String local_path;
    private HttpFileUploadListener listener;
    private Activity activity;

    public interface HttpFileUploadListener {
        void onStart();

        void onError(String error);

        // progress is a fraction from 0 to 1.
        void onUploadProgress(float progress);

        void onSuccess();
    }

    public HttpFirmwareUpload(Activity activity, String upload_url, String upload_key, String local_path, HttpFileUploadListener listener) {
        this.activity = activity;
        this.upload_url = upload_url;
        this.upload_key = upload_key;
        this.local_path = local_path;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Posted before any network work, so onStart reaches the UI ahead of any progress.
        onUi(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        try {
            File file = new File(local_path);
            String url = upload_url;
            // As CustomFileUpload: MSTAR checked the MD5 before, other chips get it, upper case,
            // at the end of the url ("...&md5=").
            if (!"MSTAR".equals(CarControl.DeviceInfo.chip) && url.endsWith("md5=")) {
                url = url + EncrytUtils.getMd5ByFile(file).toUpperCase();
            }
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(upload_key, file.getName(), new ProgressRequestBody(file))
                    .build();
            // execute blocks this thread; the file is streamed through ProgressRequestBody.writeTo
            // during this call.
            Response response = mOkHttpClient.newCall(new Request.Builder().url(url).post(body).build()).execute();
            final int code = response.code();
            // Only the status code is used, so the response is closed at once to release the
            // connection.
            response.close();
            Log.d(TAG, "upload code:" + code);
            // Only exactly 200 counts as success; a 204, for example, reaches onError as "upload
            // code:204".
            if (code == 200) {
                onUi(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
            } else {
                onError("upload code:" + code);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception upload: " + e.getMessage());
            // String.valueOf turns a null message into "null", so the listener never gets a null
            // string.
            onError(String.valueOf(e.getMessage()));
        }
    }

    private void onError(final String error) {
        onUi(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    // Events are dropped when the listener or the activity is null.
    private void onUi(Runnable runnable) {
        // With no activity the events are lost, but the upload itself still runs to the end.
        if (listener != null && activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * The file part; reports the fraction sent after each 32 KiB.
     */
    private class ProgressRequestBody extends RequestBody {
        private File file;

        ProgressRequestBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            // A known length lets the multipart body state its total size; it has to match the
            // bytes writeTo sends.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once as the divisor. A 100 KiB file read in full buffers reports 0.32, 0.64,
            // 0.96 and 1.0. An empty file reports nothing, since the loop never runs.
            final long total = file.length();
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buff = new byte[32 * 1024];
                long written = 0;
                int read;
                while ((read = in.read(buff)) != -1) {
                    sink.write(buff, 0, read);
                    written += read;
                    // A fresh final value per chunk, so each posted Runnable reports its own
                    // fraction rather than the latest one.
                    final float progress = total > 0 ? (float) written / total : 1f;
                    onUi(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadProgress(progress);
                        }
                    });
                }
            } finally {
                // Closed in finally, so a failed sink write does not leave the file open.
                in.close();
            }
        }
    }
}
