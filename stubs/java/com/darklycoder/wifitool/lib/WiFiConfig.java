/* Stand-in for WiFiTool's WiFiConfig (com.darklycoder.wifitool), which no registry here serves. */
package com.darklycoder.wifitool.lib;

public class WiFiConfig {

    // The stand-in joins at once and has no timeout to set
    public static class Builder {
        public Builder setTimeOut(long timeOut) {
            return this;
        }

        public WiFiConfig build() {
            return new WiFiConfig();
        }
    }
}
