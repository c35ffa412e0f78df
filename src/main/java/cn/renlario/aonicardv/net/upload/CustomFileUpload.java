/*
 * Uploads one file to a given host and port on a background thread by writing a hand-built HTTP
 * POST straight onto a raw socket. The body is the raw file bytes sent in 32 KB chunks, followed
 * by a multipart footer; no part header is written. The constructor picks the boundary and footer
 * from the device chip, and run() picks the request header the same way. Progress and success are
 * posted to a Handler created in the constructor. onNext and onError are called directly on the
 * upload thread. stopThread(true) ends the copy loop early, and then neither the footer nor
 * onSuccess is sent.
 */
package cn.renlario.aonicardv.net.upload;

import android.os.Handler;
import android.util.Log;

import cn.renlario.aonicardv.util.EncrytUtils;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.httpcontrolutil.CarControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

public class CustomFileUpload extends Thread {
    private File file = null;
    private String ip = null;
    private int port = -1;
    private String upload_uri = null;
    private String boundary = null;
    private String footer = null;

    private UploadSubscriber mUploadCallback;

    /**
     * Volatile so that a stopThread call from another thread is seen by the copy loop, which
     * checks this flag after each read and again before writing the footer.
     */
    private volatile boolean _run = true;
    private Handler handler;

    /**
     * The argument is inverted: true stops the upload and false lets it continue, which only
     * matters while the loop is still running.
     */
    public void stopThread(boolean b) {
        this._run = !b;
    }

    public CustomFileUpload(String ip, int port, String upload_uri, final File file) {
        this.file = file;
        this.ip = ip;
        this.port = port;
        this.upload_uri = upload_uri;

        // For the LT chip the footer is the boundary wrapped in CRLFs with no dashes added; for
        // any other chip it is the "--boundary--" closing form.
        if(CarControl.DeviceInfo.chip != null && CarControl.DeviceInfo.chip.equals("LT"))
        {
            this.boundary = "--Boundary------------V2ymHFg03ehbqgZCaKO6jy";
            this.footer = "\r\n" + boundary + "\r\n";
        }
        else
        {
            this.boundary = "---------AAAABBBBCCCCFFFFHHHH---------";
            this.footer = "\r\n--" + boundary + "--\r\n";
        }

        // The no-argument Handler binds to the Looper of the thread that builds this object, so
        // that thread must have one; onProgress and onSuccess later run there.
        handler = new Handler();
    }

    @Override
    public void run() {
        // onNext fires before any checks, so a listener sees it even when the file is then
        // rejected.
        if (mUploadCallback != null) {

            mUploadCallback.onNext("next");
        }
        if (file == null) {
            Log.e("CustomFileUpload", "file is null");
            if (mUploadCallback != null) {
                mUploadCallback.onError(null);
            }
            return;
        }
        // Missing or empty files are rejected with onError(null), so listeners must accept a null
        // exception.
        if (!file.exists() || file.length() <= 0) {
            Log.e("CustomFileUpload", "invalid file");
            if (mUploadCallback != null) {
                mUploadCallback.onError(null);
            }
            return;
        }

        String header;

        // Content-Length counts only the file plus the footer, matching what is written after the
        // header. For example, on MSTAR (a non-LT boundary, 46-character footer) a 1000-byte file
        // gives 1046.
        if(CarControl.DeviceInfo.chip != null && CarControl.DeviceInfo.chip.equals("MSTAR")) {
            header = String.format(Locale.US, "POST %s HTTP/1.1\r\n"
                            + "Accept: */*\r\n"
                            + "Host: %s:%d\r\n"
                            + "Accept-Language: zh-CN\r\n"
                            + "Connection: Keep-Alive\r\n"
                            + "Content-Type: %s; boundary=%s\r\n"
                            + "Content-Length: %d\r\n\r\n",
                    upload_uri, ip, port, "multipart/form-data", boundary, file.length() + footer.length());
        }
        else
        {
            //加上了md5
            header = String.format(Locale.US, "POST %s HTTP/1.1\r\n"
                            + "Accept: */*\r\n"
                            + "Host: %s:%d\r\n"
                            + "Accept-Language: zh-CN\r\n"
                            + "Connection: Keep-Alive\r\n"
                            + "Content-Type: %s; boundary=%s\r\n"
                            + "Content-Length: %d\r\n\r\n",
                    upload_uri + EncrytUtils.getMd5ByFile(file).toUpperCase(), ip, port, "multipart/form-data", boundary, file.length() + footer.length());
        }

        LogUtil.e("------","-------------header---------:"+header);

        Socket socket = null;
        OutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            Log.w("CustomFileUpload", "header: " + header);
            socket = new Socket(ip, port);
            outputStream = socket.getOutputStream();

            outputStream.write(header.getBytes("utf-8"));
            sleep(200);

            final int BUFFER_SIZE = 1024 * 32;
            byte[] bytes = new byte[BUFFER_SIZE];
            inputStream = new FileInputStream(file);

            if (file.length() > 0) {
                int lBytes = 0;
                int totalLen = 0;
                // The loop stops at end of file (read returns -1) or once _run is cleared.
                // finalTotalLen freezes the running total for the posted Runnable, so each
                // progress event carries the cumulative byte count.
                while ((lBytes = inputStream.read(bytes, 0, BUFFER_SIZE)) > 0 && _run) {
                    outputStream.write(bytes, 0, lBytes);
                    totalLen = totalLen + lBytes;
                    final int finalTotalLen = totalLen;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mUploadCallback != null) {
                                mUploadCallback.onProgress(finalTotalLen, file.length());
                            }
                        }
                    });
                }
                // When the upload was stopped, no footer, success or error is reported; the
                // connection just closes short of the declared length.
                if (_run) {
                    outputStream.write(footer.getBytes("utf-8"));
                    // onSuccess is queued before the flush, and no response is read from the
                    // server.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mUploadCallback != null) {
                                mUploadCallback.onSuccess();
                            }
                        }
                    });
                    outputStream.flush();
                }
            }
        } catch (Exception e) {
            // Failures, including an interrupted sleep, are reported on the upload thread itself
            // rather than through the handler.
            if (mUploadCallback != null) {
                mUploadCallback.onError(e);
            }
            Log.w("CustomFileUpload", "CustomFileUpload: " + e.getMessage());
        } finally {
            // Everything opened is closed here whether the upload succeeded, failed or was
            // stopped.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e1) {
                Log.e("CustomFileUpload", e1.getMessage());
            }
        }
    }

    /**
     * Set this before start(), because run() reads the callback from the first line on.
     */
    public void setUploadCallback(UploadSubscriber callback) {
        this.mUploadCallback = callback;
    }
}
