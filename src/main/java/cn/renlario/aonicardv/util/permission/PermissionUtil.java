/*
 * Wraps runtime permission checks and requests behind API-level branches. Below API 23 permissions
 * are treated as granted, so hasPermission returns true there, requestPermissions does nothing and
 * getDeniedPermissions returns null. checkExternalStorage reports storage as writable from API 29
 * on without checking the write permission.
 */
package cn.renlario.aonicardv.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * 外部存储器是否可读写
     * @return
     */
    public static boolean checkExternalStorage(Context context) {
        // From API 29 on this returns true without looking at WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 定位权限
     * @return
     */
    public static boolean checkLocation(Context context) {
        // Delegates to XXPermissions with fine and coarse location passed together.
        return XXPermissions.isGrantedPermission(context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    public static boolean hasPermission(Context context, String strPermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(strPermission));
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] deniedPermissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On older levels nothing is requested, so no permission result callback follows.
            activity.requestPermissions(deniedPermissions, requestCode);
        }
    }

    /**
     * Returns only the permissions not yet granted, e.g. {CAMERA, RECORD_AUDIO} with only CAMERA
     * granted gives {RECORD_AUDIO}.
     */
    public static String[] getDeniedPermissions(Context context, String[] permissionsList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = new ArrayList<>();
            for (String strPermission : permissionsList) {
                if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(strPermission)) {
                    deniedPermissions.add(strPermission);
                }
            }

            if (deniedPermissions.size() > 0) {
                return deniedPermissions.toArray(new String[deniedPermissions.size()]);
            }
        }
        // Null, not an empty array, when everything is granted or the level is below API 23, so
        // callers must check for null.
        return null;
    }
}
