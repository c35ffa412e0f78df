/* Stand-in for WiFiTool's WiFiScanInfo (com.darklycoder.wifitool), which no registry here serves: one scan result, its saved configuration and its state. */
package com.darklycoder.wifitool.lib.info;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.darklycoder.wifitool.lib.type.WiFiCipherType;
import com.darklycoder.wifitool.lib.type.WiFiConnectType;

public class WiFiScanInfo {
    public ScanResult scanResult;
    public WifiConfiguration configuration;
    public int connectType = WiFiConnectType.DISCONNECTED.type;

    // Read from the scan's capabilities, e.g. "[WPA2-PSK-CCMP][ESS]"
    public WiFiCipherType getCipherType() {
        String cap = scanResult == null || scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (cap.contains("WPA") || cap.contains("SAE")) {
            return WiFiCipherType.WIFI_CIPHER_WPA;
        }
        if (cap.contains("WEP")) {
            return WiFiCipherType.WIFI_CIPHER_WEP;
        }
        return WiFiCipherType.WIFI_CIPHER_NO_PASS;
    }
}
