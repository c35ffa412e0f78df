/*
 * Converts density-independent pixels to screen pixels.
 */
package cn.renlario.aonicardv.util;

import android.content.Context;

/**
 * Screen unit conversion.
 */
public class DeviceUtils {

    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which
        // becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
