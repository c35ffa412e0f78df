package cn.renlario.aonicardv.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's storage root.
 */
public class FileUtils {

    /**
     * The app's external files folder when storage is mounted, else its internal files folder; no
     * trailing separator.
     */
    public static String getSDPath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
