/* Stand-in for WiFiTool's WiFiConfig (com.darklycoder.wifitool), which no registry here serves. */
package com.darklycoder.wifitool.lib;

public class WiFiConfig {
    public long timeOut = 20000L;

    public static class Builder {
        private final WiFiConfig config = new WiFiConfig();

        public Builder setTimeOut(long timeOut) {
            config.timeOut = timeOut;
            return this;
        }

        public WiFiConfig build() {
            return config;
        }
    }
}
