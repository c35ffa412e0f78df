/*
 * Shows a share popup for an image or a video. When NetUtils reports a device connection and
 * location is off on API levels above 27, it shows a warning dialog instead and returns. When
 * location is on and the API level is below Q, it turns Wi-Fi off before sharing. The single
 * instance is created eagerly. Each getInstance call replaces the stored activity, so the most
 * recent caller's activity is used.
 */
package cn.renlario.aonicardv.manager;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.util.GpsUtil;
import cn.renlario.aonicardv.util.NetUtils;
import cn.renlario.aonicardv.util.WiFiUtil;
import cn.renlario.aonicardv.util.permission.PermissionUtil;
import cn.renlario.aonicardv.widget.SharePopupwindow;
import cn.renlario.aonicardv.widget.ShareWarnDialog;

public class ShareHelper {
    /**
     * Created once in the static block, so getInstance never constructs a new one.
     */
    private static volatile ShareHelper instance;

    private ShareHelper() {
    }

    static {
        instance = new ShareHelper();
    }

    public ShareWarnDialog mShareWarnDialog;
    public SharePopupwindow mSharePopWindow;
    /**
     * Static and overwritten by every getInstance call. Both share methods use whichever activity
     * was passed last.
     */
    private static Activity mActivity;


    public static ShareHelper getInstance(Activity context) {
        mActivity = context;
        return instance;
    }

    public void ShowImageShare(String shareTitle, String shareImageUrl, View parentView) {
        Log.e("llcTest", "------isConnectedDevices-----:" + NetUtils.isConnectedDevices(mActivity));
        if (NetUtils.isConnectedDevices(mActivity)) {
            boolean hasPermission = PermissionUtil.hasPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
            boolean isGpsOff = false;
            // Location is checked only above API 27. On API 27 and below isGpsOff stays false, so
            // the warning dialog never appears.
            if (Build.VERSION.SDK_INT > 27) {
                isGpsOff = !GpsUtil.isOpen(mActivity);
            }

            // The dialog receives !isGpsOff as the location-on flag.
            if (isGpsOff) {
                // The dialog receives the fine-location permission state and stops the share. No
                // popup is shown until the user calls again.
                mShareWarnDialog = new ShareWarnDialog(mActivity, R.style.BaseDialogStyle, hasPermission, !isGpsOff, 0);
                mShareWarnDialog.show();
                return;
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Only below Android Q does the app turn Wi-Fi off itself before the popup
                    // opens.
                    WiFiUtil.getInstance(mActivity).closeWifi();
                }
            }
        }
        mSharePopWindow = null;
        // Type 0 marks an image share, so the share url, video path and video type are passed as
        // null or 0.
        mSharePopWindow = new SharePopupwindow(mActivity, 0, shareTitle, shareImageUrl, null, null, 0);
        mSharePopWindow.showPopupWindow(parentView);

    }

    /**
     * Same checks as ShowImageShare. The popup gets type 1 together with the share url, the video
     * file and the video type.
     */
    public void ShowVideoShare(String shareTitle, String shareImageUrl, String shareUrl, String videoFilePath, View parentView, int videoType) {
        if (NetUtils.isConnectedDevices(mActivity)) {
            boolean hasPermission = PermissionUtil.hasPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
            boolean isGpsOff = false;
            if (Build.VERSION.SDK_INT > 27) {
                isGpsOff = !GpsUtil.isOpen(mActivity);
            }

            if (isGpsOff) {
                mShareWarnDialog = new ShareWarnDialog(mActivity, R.style.BaseDialogStyle, hasPermission, !isGpsOff, 0);
                mShareWarnDialog.show();
                return;
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    WiFiUtil.getInstance(mActivity).closeWifi();
                }
            }
        }
        mSharePopWindow = null;
        // Type 1 marks a video share. videoType is passed to the popup unchanged.
        mSharePopWindow = new SharePopupwindow(mActivity, 1, shareTitle, shareImageUrl, shareUrl, videoFilePath, videoType);
        mSharePopWindow.showPopupWindow(parentView);
    }

}
