/* Stand-in for WiFiTool's WiFiConnectType (com.darklycoder.wifitool), which no registry here serves. */
package com.darklycoder.wifitool.lib.type;

public enum WiFiConnectType {
    DISCONNECTED(0),
    CONNECTED(2);

    public final int type;

    WiFiConnectType(int type) {
        this.type = type;
    }
}
