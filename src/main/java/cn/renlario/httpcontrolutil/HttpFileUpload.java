/*
 * Uploads one local file to a URL as a multipart form POST on its own thread, then checks that the
 * MD5 in the JSON reply matches the file's own MD5. run first stores the local digest in localMd5,
 * then sends the file through ProgressRequestBody, which reports a percentage for each chunk it
 * writes, and hands a 200 reply to fileUploadOkHandler. Events and progress are posted to the
 * listener on the activity's UI thread, and only when both a listener and an activity were given.
 * One shared OkHttpClient serves every instance.
 */
package cn.renlario.httpcontrolutil;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.renlario.aonicardv.util.EncrytUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSink;

import org.json.JSONObject;

public class HttpFileUpload extends Thread {
    public static class HttpFileUploadEvent {//上传事件定义
        public static final int HTTP_FILE_UPLOAD_START = 0;
        public static final int HTTP_FILE_UPLOAD_SUCCESS = 1;
        public static final int HTTP_FILE_UPLOAD_FAIL = 2;
    }

    /**
     * Inner, not static, so only code holding an instance of the enclosing upload can create one;
     * rval stays -1 and the strings stay null when the reply lacks the matching key.
     */
    public class HttpFileUploadResult {
        public int rval = -1;
        public String video_url = null;
        public String thumb_url = null;
        public String md5=null;

    }

    /**
     * Built once for the class: a connect taking over 5 seconds, or a write or read stalling over
     * 30, makes execute throw, and the upload reports failure.
     */
    private static OkHttpClient mOkHttpClient;
    private static String TAG = HttpFileUpload.class.getSimpleName();
    private String upload_url = null;
    private String upload_key = null;
    private String local_path = null;
    private HttpFileUploadListener listener = null;
    private Activity activity = null;
    private String localMd5;
    static {

        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.i(TAG, message);
            }
        });
        // At Level.NONE the interceptor logs nothing, so the Logger above is never called.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);


        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();
    }


    /*方法1：通过com.squareup.okhttp */
    public HttpFileUpload(Activity activity, String upload_url, String upload_key, String local_path) {
        // This form leaves listener null, so guiOnEvent and guiOnProgress post nothing for this
        // upload.
        this.activity = activity;
        this.upload_url = upload_url;
        this.upload_key = upload_key;
        this.local_path = local_path;
    }



    /*方法2：通过URL、密钥、本地路径、监听器*/
    public HttpFileUpload(Activity activity, String upload_url, String upload_key, String local_path, HttpFileUploadListener listener) {
        this.activity = activity;
        this.upload_url = upload_url;
        this.upload_key = upload_key;
        this.local_path = local_path;
        this.listener = listener;
    }

    /*文件上传事件接口类定义*/
    public interface HttpFileUploadListener {
        void OnEvent(int type, HttpFileUploadResult result);//文件上传事件

        void OnUploadProgress(int progress);//上传进度
    }

    /*GUI界面回显通知*/
    private void guiOnEvent(final int eventCode, final HttpFileUploadResult result) {
        // The listener always runs on the UI thread, in posting order, rather than on the upload
        // thread.
        if (this.listener != null && this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    listener.OnEvent(eventCode, result);
                }
            });
        }
    }

    /*GUI界面回显通知-进度*/
    private void guiOnProgress(final int progress) {
        if (this.listener != null && this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.OnUploadProgress(progress);
                }
            });
        }
    }


    @Override
    public void run() {
        super.run();
        try {
            // The digest is taken before the START event and before any bytes are sent, so a large
            // file delays both; an exception here goes straight to the FAIL event.
            localMd5 = EncrytUtils.getMd5ByFile(new File(local_path));

            File uploadFile = new File(local_path);
            String file_name = uploadFile.getName();
            guiOnEvent(HttpFileUploadEvent.HTTP_FILE_UPLOAD_START, null);

            //上传文件及表单数据拼装(注意：上传文件时是拼装成Multipart格式，此时设置文件名称参数类型要改为multipart/form-data)
            ProgressRequestBody body = new ProgressRequestBody(MediaType.parse("application/octet-stream"), uploadFile);
            // The file goes under the form field named upload_key, with its own name as the part's
            // file name.
            RequestBody mbody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(upload_key, file_name, body)
                    .build();
            //构建请求
            final Request request = new Request.Builder()
                    .url(upload_url)
                    .post(mbody)
                    .build();
            //发送请求获取响应
            Response uploadResponse = mOkHttpClient.newCall(request).execute();
            Log.d(TAG, "upload code:" + uploadResponse.code());
            // 判断请求是否成功
            if (uploadResponse != null && uploadResponse.code() == 200) {
                // 打印服务器返回结果
                Log.d(TAG, "upload: ok");
                fileUploadOkHandler(uploadResponse, this.listener);
            } else {
                if (uploadResponse != null) {
                    Log.d(TAG, "upload code:" + uploadResponse.code());
                    uploadResponse.close();
                }
                Log.e(TAG, "Exception upload code null: ");
                guiOnEvent(HttpFileUploadEvent.HTTP_FILE_UPLOAD_FAIL, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception upload: " + e.getMessage());
            guiOnEvent(HttpFileUploadEvent.HTTP_FILE_UPLOAD_FAIL, null);
        }
    }

    /*文件上传，服务器响应后的处理*/
    private void fileUploadOkHandler(Response response, HttpFileUploadListener listener) {
        // With no listener the response is closed unread and no event is sent.
        if (listener != null) {
            try {
                HttpFileUploadResult uploadResult = new HttpFileUploadResult();
                JSONObject obj = new JSONObject(response.body().string());//将response解析成JSONObject对象
                Log.w(TAG, "onResponse: ----obj:" + obj);
                if (obj.has("rval")) {
                    uploadResult.rval = obj.getInt("rval");
                }
                if (obj.has("path")) {
                    uploadResult.video_url = obj.getString("path");
                }
                if (obj.has("thumb")) {
                    uploadResult.thumb_url = obj.getString("thumb");
                }
                if (obj.has("md5")) {
                    uploadResult.md5 = obj.getString("md5");
                }
                Log.e(TAG, "本地 md5 :"+localMd5 );
                Log.e(TAG, "服务器 md5 :"+uploadResult.md5 );

                // Success needs both digests present and equal ignoring case, so a reply without
                // md5 fails whatever rval says, while a lower-case digest on one side and an
                // upper-case one on the other still match.
                if (TextUtils.isEmpty(localMd5) || TextUtils.isEmpty(uploadResult.md5)
                        || !localMd5.equalsIgnoreCase(uploadResult.md5)) {//有赋值过，校验
                    Log.e(TAG, "onResponse: md5错误");
                    guiOnEvent(HttpFileUploadEvent.HTTP_FILE_UPLOAD_FAIL, null);
                } else {
                    guiOnEvent(HttpFileUploadEvent.HTTP_FILE_UPLOAD_SUCCESS, uploadResult);
                }

            } catch (Exception e) {
                Log.e(TAG, "onResponse: " + e.getMessage());
                guiOnEvent(HttpFileUploadEvent.HTTP_FILE_UPLOAD_FAIL, null);
            }
        }
        // Closed on every path, including after a read or parse failure.
        response.close();
    }


    private class ProgressRequestBody extends RequestBody {
        private MediaType mediaType = null;
        private File file = null;
        private BufferedSink bufferedSink;

        public ProgressRequestBody(MediaType contentType, File file) {
            this.mediaType = contentType;
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() throws IOException {
            // Reports the file size as the part length, which matches what writeTo copies as long
            // as the file does not change during the upload.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            long fileLength = raf.length();

            long bytesWritten = 0;
            int buffer_size = 2048;
            byte[] buff = new byte[buffer_size];//每次读取2048字节
            try {
                while (true) {
                    int read = raf.read(buff);
                    if (read == -1) {
                        break;
                    }
                    sink.write(buff, 0, read);
                    bytesWritten += read;
                    // Percent of the file written so far, truncated: for a 5000-byte file the
                    // 2048-byte chunks give 40, 81 and then 100. An empty file ends on the first
                    // read, so neither the division nor a progress event happens.
                    int progress = (int) ((100 * bytesWritten) / fileLength);
                    Log.w(TAG, "writeBytes4: " + bytesWritten + ",progress:" + progress);
                    guiOnProgress(progress);//发送上传进度到GUI界面
                }
            } catch (Exception e) {
                Log.e(TAG, "上传中断");
                // Rethrowing lets OkHttp fail the call, so execute in run throws and the FAIL
                // event is sent.
                throw e;
            } finally {
                raf.getFilePointer();
                raf.close();
                Log.e(TAG, "流关闭");
            }
        }

    }


}
