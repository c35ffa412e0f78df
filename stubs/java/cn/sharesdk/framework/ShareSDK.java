/* Stand-in for ShareSDK (cn.sharesdk), which no registry here serves: takes each platform's developer info and hands out plain Platforms. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {
    // No platform client exists here, so the info isn't needed
    public static void setPlatformDevInfo(String platformName, HashMap<String, Object> info) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
