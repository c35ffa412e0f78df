/* Stand-in for ShareSDK (cn.sharesdk), which no registry here serves: keeps each platform's developer info and hands out plain Platforms. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, HashMap<String, Object>> devInfos = new HashMap<>();

    public static void setPlatformDevInfo(String platformName, HashMap<String, Object> info) {
        devInfos.put(platformName, info);
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
