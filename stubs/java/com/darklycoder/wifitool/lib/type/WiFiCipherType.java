/* Stand-in for WiFiTool's WiFiCipherType (com.darklycoder.wifitool), which no registry here serves. */
package com.darklycoder.wifitool.lib.type;

public enum WiFiCipherType {
    WIFI_CIPHER_WEP,
    WIFI_CIPHER_WPA,
    WIFI_CIPHER_NO_PASS
}
