package cn.renlario.aonicardv.blue.utils;

import java.util.Locale;

/**
 * UUID helpers: 16-bit UUIDs over the Bluetooth base UUID.
 */
public class UuidUtils {

    /**
     * Bluetooth base UUID; a 16-bit UUID xxxx stands for 0000xxxx-0000-1000-8000-00805f9b34fb.
     */
    public static final String BASE_UUID_HEAD = "0000";
    public static final String BASE_UUID_TAIL = "-0000-1000-8000-00805f9b34fb";

    /**
     * Default 16-bit service UUID of the app (only the uuid-less operations would read it).
     */
    public static final String DEFAULT_UUID_16 = "ffe0";

    /**
     * The default 16-bit service UUID in its 128-bit form.
     */
    public static String uuid16To128(boolean lowerCase) {
        return uuid16To128(DEFAULT_UUID_16, lowerCase);
    }

    public static String uuid16To128(String uuid16, boolean lowerCase) {
        String uuid = BASE_UUID_HEAD + uuid16 + BASE_UUID_TAIL;
        return lowerCase ? uuid.toLowerCase(Locale.US) : uuid.toUpperCase(Locale.US);
    }

    /**
     * A base UUID comes back as its 16-bit form; any other UUID in lower case, unchanged.
     */
    public static String getUuid(String uuid) {
        if (uuid == null) {
            return null;
        }
        String lower = uuid.trim().toLowerCase(Locale.US);
        if (lower.length() == 36 && lower.startsWith(BASE_UUID_HEAD) && lower.endsWith(BASE_UUID_TAIL)) {
            return lower.substring(4, 8);
        }
        return lower;
    }
}
