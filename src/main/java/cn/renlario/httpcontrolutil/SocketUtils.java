package cn.renlario.httpcontrolutil;

import android.net.Network;
import android.os.ParcelFileDescriptor;
import android.util.Log;

/**
 * The networks the app routes over: device traffic goes over Wi-Fi (the recorder's AP), cloud
 * traffic over mobile data. MainActivity fills both.
 */
public class SocketUtils {
    private static String TAG = SocketUtils.class.getSimpleName();
    public static Network mobileNetwork;
    public static Network wifiNetwork;

    /**
     * 把libCarControl创建的socket绑定到wifi网络（connect之前调用）。
     */
    public static void bindSocketToWifiNetwork(int socket_handler) {
        if (wifiNetwork == null) return;
        ParcelFileDescriptor pfd = null;
        try {
            // A dup of the library's socket: binding it binds the socket, closing it leaves the
            // library's fd open.
            pfd = ParcelFileDescriptor.fromFd(socket_handler);
            wifiNetwork.bindSocket(pfd.getFileDescriptor());
        } catch (Throwable e) {
            Log.w(TAG, "bindSocketToWifiNetwork: " + e.getMessage());
        } finally {
            try {
                if (pfd != null) pfd.close();
            } catch (Exception ignored) {
            }
        }
    }
}
