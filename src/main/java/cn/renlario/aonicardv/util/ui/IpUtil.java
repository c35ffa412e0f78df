package cn.renlario.aonicardv.util.ui;

import android.text.TextUtils;

import java.net.URI;

/**
 * Splits the recorder's OTA upload url (e.g. "http://192.168.1.254:80/?custom=1&file_upload&md5=")
 * into host, port and request uri. A null, empty or unreadable url gives null.
 */
public class IpUtil {

    private static URI parse(String otaUrl) {
        if (TextUtils.isEmpty(otaUrl)) {
            return null;
        }
        try {
            return new URI(otaUrl.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getOtaIp(String otaUrl) {
        URI uri = parse(otaUrl);
        return uri == null ? null : uri.getHost();
    }

    // 80 when the url names no port.
    public static int getOtaPort(String otaUrl) {
        URI uri = parse(otaUrl);
        return uri == null || uri.getPort() < 0 ? 80 : uri.getPort();
    }

    // Path and query, e.g. "/?custom=1&file_upload&md5=".
    public static String getOtaUploadUri(String otaUrl) {
        URI uri = parse(otaUrl);
        if (uri == null || uri.getHost() == null) {
            return null;
        }
        String path = TextUtils.isEmpty(uri.getRawPath()) ? "/" : uri.getRawPath();
        return uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery();
    }
}
