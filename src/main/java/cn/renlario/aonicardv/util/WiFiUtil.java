/*
 * Lazily creates one holder of the system Wi-Fi service that can turn Wi-Fi off.
 */
package cn.renlario.aonicardv.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Switches the phone's Wi-Fi (allowed to apps below Android 10).
 */
public class WiFiUtil {
    private static WiFiUtil instance;
    /**
     * Taken from the application context, so the singleton does not keep the activity alive.
     */
    private final WifiManager wifiManager;

    private WiFiUtil(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The activity is used only on the first call; later arguments are ignored.
     */
    public static synchronized WiFiUtil getInstance(Activity activity) {
        if (instance == null) {
            instance = new WiFiUtil(activity);
        }
        return instance;
    }

    public void closeWifi() {
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }
}
