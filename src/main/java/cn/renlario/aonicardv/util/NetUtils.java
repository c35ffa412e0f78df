package cn.renlario.aonicardv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import cn.renlario.aonicardv.MyApplication;

/**
 * Network state: any network, Wi-Fi, mobile data, and whether the phone is on the recorder's Wi-Fi.
 */
public class NetUtils {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when nothing usable is connected (the callers then show a network error).
     */
    public static boolean isNetworkUnavailable(Context context) {
        return !isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getInfo(context, ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getInfo(context, ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    public static boolean isVersionM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The phone's IPv4 address on Wi-Fi, dotted ("" when not on Wi-Fi).
     */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !isWifiConnected(context)) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        if (ip == 0) {
            return "";
        }
        // The int holds the address in little-endian order.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /**
     * True when the phone is on the recorder's Wi-Fi: its Wi-Fi address starts with the recorder's
     * network prefix (MyApplication.IPHeader), or the Wi-Fi name is the recorder's (wifiSSID).
     */
    public static boolean isConnectedDevices(Context context) {
        if (!isWifiConnected(context)) {
            return false;
        }
        String ip = getWifiIpAddress(context);
        if (!StringUtils.isEmptyOrNull(MyApplication.IPHeader) && ip.startsWith(MyApplication.IPHeader)) {
            return true;
        }
        if (StringUtils.isEmptyOrNull(MyApplication.wifiSSID)) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
        return ssid != null && ssid.replace("\"", "").equals(MyApplication.wifiSSID);
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static NetworkInfo getInfo(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getNetworkInfo(type);
    }
}
