/* Stand-in for WiFiTool's ScanWiFiActionListener (com.darklycoder.wifitool), which no registry here serves. */
package com.darklycoder.wifitool.lib.interfaces;

import com.darklycoder.wifitool.lib.info.WiFiScanInfo;

import java.util.List;

public interface ScanWiFiActionListener {
    void onStart();

    void onResult(int type, List<WiFiScanInfo> list);
}
