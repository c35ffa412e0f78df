package cn.renlario.aonicardv.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The phone's screen size, read once at start-up. init uses only its parameter: it runs before
 * MyApplication.init has set the application context.
 */
public class DeviceInfo {
    public static int ScreenWidthPixels;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ScreenWidthPixels = dm.widthPixels;
    }
}
