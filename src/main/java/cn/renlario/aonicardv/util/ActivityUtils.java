/*
 * Static helpers that build an explicit Intent for a screen class, add String extras from
 * alternating key/value arrays or a single int extra, and start it, optionally for a result.
 */
package cn.renlario.aonicardv.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens; key/value arrays go in as String extras.
 */
public class ActivityUtils {
    public static void jumpActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void jumpActivity(Activity activity, Class<?> cls, String key, String value) {
        activity.startActivity(new Intent(activity, cls).putExtra(key, value));
    }

    public static void jumpActivity(Activity activity, Class<?> cls, String[] keyValues) {
        activity.startActivity(putExtras(new Intent(activity, cls), keyValues));
    }

    /**
     * This overload puts value as an int extra, not a String.
     */
    public static void jumpActivityForResult(Activity activity, Class<?> cls, String key, int value, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls).putExtra(key, value), requestCode);
    }

    public static void jumpActivityForResult(Activity activity, Class<?> cls, String[] keyValues, int requestCode) {
        activity.startActivityForResult(putExtras(new Intent(activity, cls), keyValues), requestCode);
    }

    private static Intent putExtras(Intent intent, String[] keyValues) {
        // Elements are read as key, value pairs; an odd last element has no value and is skipped,
        // so {"a","1","b"} adds only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        return intent;
    }
}
