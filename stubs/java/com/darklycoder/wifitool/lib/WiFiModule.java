/* Stand-in for WiFiTool's WiFiModule (com.darklycoder.wifitool), which no registry here serves: scan and connect through Android's WifiManager. */
package com.darklycoder.wifitool.lib;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.darklycoder.wifitool.lib.info.WiFiScanInfo;
import com.darklycoder.wifitool.lib.interfaces.ConnectWiFiActionListener;
import com.darklycoder.wifitool.lib.interfaces.ScanWiFiActionListener;
import com.darklycoder.wifitool.lib.type.WiFiCipherType;
import com.darklycoder.wifitool.lib.type.WiFiConnectType;

import java.util.ArrayList;
import java.util.List;

public class WiFiModule {
    // result codes as the library's Types
    private static final int SCAN_SUCCESS = 0, SCAN_FAIL = 1;
    private static final int CONNECT_SUCCESS = 5, CONNECT_FAIL = 6;
    private static volatile WiFiModule instance;
    private WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static WiFiModule getInstance() {
        if (instance == null) {
            synchronized (WiFiModule.class) {
                if (instance == null) {
                    instance = new WiFiModule();
                }
            }
        }
        return instance;
    }

    public WiFiModule setConfig(WiFiConfig config) {
        return this;
    }

    public void init(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // Starts a scan; the list (with saved configurations and the connected one) comes on the main thread
    public void startScan(final ScanWiFiActionListener listener) {
        listener.onStart();
        if (wifiManager == null) {
            listener.onResult(SCAN_FAIL, new ArrayList<WiFiScanInfo>());
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(SCAN_SUCCESS, getScanInfos());
            }
        });
    }

    private List<WiFiScanInfo> getScanInfos() {
        List<WiFiScanInfo> list = new ArrayList<>();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            return list;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        String connected = info == null ? null : info.getSSID();
        for (ScanResult result : results) {
            WiFiScanInfo scanInfo = new WiFiScanInfo();
            scanInfo.scanResult = result;
            scanInfo.configuration = findConfig(result.SSID);
            if (quote(result.SSID).equals(connected)) {
                scanInfo.connectType = WiFiConnectType.CONNECTED.type;
            }
            list.add(scanInfo);
        }
        return list;
    }

    private WifiConfiguration findConfig(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration c : configs) {
                if (quote(ssid).equals(c.SSID)) {
                    return c;
                }
            }
        }
        return null;
    }

    public void connectWiFi(WifiConfiguration configuration, ConnectWiFiActionListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        boolean ok = wifiManager != null && configuration.networkId != -1
                && wifiManager.enableNetwork(configuration.networkId, true) && wifiManager.reconnect();
        if (listener != null) {
            listener.onResult(ok ? CONNECT_SUCCESS : CONNECT_FAIL);
        }
    }

    public void connectWiFi(String ssid, WiFiCipherType type, String password) {
        connectWiFi(ssid, type, password, null);
    }

    // Adds a configuration for the network and joins it
    public void connectWiFi(String ssid, WiFiCipherType type, String password, ConnectWiFiActionListener listener) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = quote(ssid);
        if (type == WiFiCipherType.WIFI_CIPHER_WPA) {
            configuration.preSharedKey = quote(password);
        } else if (type == WiFiCipherType.WIFI_CIPHER_WEP) {
            configuration.wepKeys[0] = quote(password);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        } else {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        if (listener != null) {
            listener.onCreateConfig(configuration);
        }
        configuration.networkId = wifiManager == null ? -1 : wifiManager.addNetwork(configuration);
        connectWiFi(configuration, listener);
    }

    private static String quote(String s) {
        return "\"" + s + "\"";
    }
}
