/*
 * Connects to or disconnects from a Wi-Fi network by SSID for the current Activity, asking for
 * fine location through XXPermissions first. connectWiFi saves the SSID and password in static
 * fields, then either shows a warning dialog when location is off on API 28 and later, or starts a
 * WiFiModule scan. The scan listener finds the saved SSID in the results and, unless it is already
 * connected, connects with its saved configuration, with no password for an open network, or with
 * the saved password. disconnectWifi disables matching saved networks and turns Wi-Fi off.
 */
package cn.renlario.aonicardv.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.util.GpsUtil;
import cn.renlario.aonicardv.util.permission.PermissionUtil;
import cn.renlario.aonicardv.widget.ShareWarnDialog;

import com.darklycoder.wifitool.lib.WiFiModule;
import com.darklycoder.wifitool.lib.info.WiFiScanInfo;
import com.darklycoder.wifitool.lib.interfaces.ConnectWiFiActionListener;
import com.darklycoder.wifitool.lib.interfaces.ScanWiFiActionListener;
import com.darklycoder.wifitool.lib.type.WiFiCipherType;
import com.darklycoder.wifitool.lib.type.WiFiConnectType;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class WiFiHelper {
    /**
     * Made eagerly when the class loads, so getInstance never builds it and only updates
     * mActivity.
     */
    private static volatile WiFiHelper instance = new WiFiHelper();
    private static Activity mActivity;
    /**
     * Set by connectWiFi and read later by the scan listener, so they hold the latest connect
     * request; the static disconnect takes its own name instead.
     */
    private static String currentSSID, currentPassWord;
    private ShareWarnDialog mShareWarnDialog;

    private WiFiHelper() {

    }

    /**
     * Each call rebinds the static Activity, so permission requests, toasts and dialogs go to
     * whichever screen called last.
     */
    public static WiFiHelper getInstance(Activity currentActivity) {
        mActivity = currentActivity;
        return instance;
    }


    /**
     * Disconnects only once fine location is fully granted; a partial grant, where all is false,
     * does nothing, and a denial shows a toast.
     */
    public void disconnectWifi(final String currentSSID) {
        XXPermissions.with(mActivity).permission(Manifest.permission.ACCESS_FINE_LOCATION).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    disconnect(mActivity, currentSSID);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                Toast.makeText(mActivity, "请授予位置权限", Toast.LENGTH_LONG).show();
            }
        });
    }

    // 通过名称断开 WiFi  关闭 WiFi
    public static void disconnect(Context mContext, String name) {
        // An empty or null name only turns Wi-Fi off. Otherwise each saved configuration whose
        // SSID contains the name is disabled, the current link is dropped and Wi-Fi is turned off;
        // with several matches this repeats for each.
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (TextUtils.isEmpty(name)) {
            closeWifi(wm);
            return;
        }
        List<WifiConfiguration> mWifiConfiguration = wm.getConfiguredNetworks();
        Log.e("llcTest", "-----------:" + mWifiConfiguration.size());
        for (WifiConfiguration config : mWifiConfiguration) {
            Log.e("llcTest", "-----------:" + config.SSID);
            // contains lets a bare name match the SSID in the quoted form the system stores, and
            // it also matches any longer SSID that holds the name.
            if (config.SSID.contains(name)) {
                if (config != null) {
                    wm.disableNetwork(config.networkId);
                    wm.disconnect();
                    closeWifi(wm);
                }
            }
        }
    }

    // 关闭 WiFi
    public static void closeWifi(WifiManager wm) {
        // setWifiEnabled is called only while Wi-Fi is on, so calling this with Wi-Fi already off
        // changes nothing.
        if (wm.isWifiEnabled()) {
            //关闭Wi-Fi
            wm.setWifiEnabled(false);
        }
    }

    public void connectWiFi(String ssid, String password) {
        // Both values are required; an empty SSID or password returns before anything is saved,
        // even for a network that would scan as open.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
            return;
        }
        currentSSID = ssid;
        currentPassWord = password;
        // Read before any request so the dialog can show whether the permission is already held.
        boolean hasPermission = PermissionUtil.hasPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean isGpsOff = false;
        // This applies to API 28 and above. If GPS is off there, a warning dialog that shows
        // location as off (!isGpsOff) comes instead of scanning; the scan is not started here.
        if (Build.VERSION.SDK_INT > 27 && !GpsUtil.isOpen(mActivity)) {//大于android 8.1
            isGpsOff = true;
        }
        if (isGpsOff) {
            // Passes the permission state and the location state, which is always false on this
            // branch; the last argument 1 goes to the dialog unchanged.
            mShareWarnDialog = new ShareWarnDialog(mActivity, R.style.BaseDialogStyle, hasPermission, !isGpsOff, 1);
            mShareWarnDialog.show();
        } else {
            // Android needs location permission for scan results, so the scan starts only when
            // every requested permission is granted.
            XXPermissions.with(mActivity).permission(Manifest.permission.ACCESS_FINE_LOCATION).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (all) {
                        WiFiModule.getInstance().startScan(scanWiFiActionListener);
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    Toast.makeText(mActivity, "请授予位置权限", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    // 扫描 WiFi 监听
    ScanWiFiActionListener scanWiFiActionListener = new ScanWiFiActionListener() {
        @Override
        public void onStart() {
            Log.e("llcTest", "------scanWiFiActionListener---------开始扫描:");
        }

        // Looks the saved SSID up by exact match and does nothing if it is missing or already
        // connected. A saved configuration is tried first; otherwise an open network connects with
        // no listener, and a secured one uses the saved password and the cipher type from the
        // scan.
        @Override
        public void onResult(int i, List<WiFiScanInfo> list) {
            Log.e("llcTest", "------scanWiFiActionListener---------onResult:" + list.size());
            WiFiScanInfo currentWiFiScanInfo = findScanInfoBySsid(list, currentSSID);
            if (currentWiFiScanInfo != null) {
                Log.e("llcTest", "------扫描中存在此SSID---------currentSSID:" + currentWiFiScanInfo.scanResult.SSID);
                Log.e("llcTest", "---------------capabilities:" + currentWiFiScanInfo.scanResult.capabilities);
                Log.e("llcTest", "---------------getCipherType:" + currentWiFiScanInfo.getCipherType());
                if (currentWiFiScanInfo.connectType != WiFiConnectType.CONNECTED.type) {
                    if (currentWiFiScanInfo.configuration != null) {
                        WiFiModule.getInstance().connectWiFi(currentWiFiScanInfo.configuration, connectWiFiActionListener);
                    } else {
                        Log.e("llcTest", "------扫描中不存在此SSID---------使用密码连接:");
                        if (WiFiCipherType.WIFI_CIPHER_NO_PASS == currentWiFiScanInfo.getCipherType()) {
                            Log.e("llcTest", "------不需要密码:");
                            WiFiModule.getInstance().connectWiFi(currentWiFiScanInfo.scanResult.SSID, WiFiCipherType.WIFI_CIPHER_NO_PASS, null);
                        } else {
                            Log.e("llcTest", "------需要密码:");
                            WiFiModule.getInstance().connectWiFi(currentWiFiScanInfo.scanResult.SSID, currentWiFiScanInfo.getCipherType(), currentPassWord, connectWiFiActionListener);
                        }
                    }
                }
            }
        }
    };

    // 连接 WiFi 监听
    ConnectWiFiActionListener connectWiFiActionListener = new ConnectWiFiActionListener() {
        @Override
        public void onStart() {
            Log.e("llcTest", "---------------开始连接:");
        }

        // Code 5 is logged as success and any other value as failure; nothing else reacts to the
        // result.
        @Override
        public void onResult(int i) {
            if (i == 5) {
                // 连接成功
                Log.e("llcTest", "---------------连接成功");
            } else {
                // 连接失败
                Log.e("llcTest", "---------------连接失败");
            }
        }

        @Override
        public void onCreateConfig(WifiConfiguration wifiConfiguration) {
            // 创建配置信息
            Log.e("llcTest", "---------------连接中....");
        }
    };

    //从一个大的List<WiFiScanInfo>里搜索到自己连接的SSID
    private WiFiScanInfo findScanInfoBySsid(List<WiFiScanInfo> list, String key) {
        // Returns the first entry whose SSID equals key exactly and skips entries with no scan
        // result or SSID; a null list, a null key or no match gives null.
        if (list != null && key != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).scanResult != null && list.get(i).scanResult.SSID != null) {
                    if (key.equals(list.get(i).scanResult.SSID)) {
                        return list.get(i);
                    }
                }
            }
        }
        return null;
    }

}
