/* Stand-in for WiFiTool's ConnectWiFiActionListener (com.darklycoder.wifitool), which no registry here serves. */
package com.darklycoder.wifitool.lib.interfaces;

import android.net.wifi.WifiConfiguration;

public interface ConnectWiFiActionListener {
    void onStart();

    // 5 = success
    void onResult(int type);

    void onCreateConfig(WifiConfiguration configuration);
}
