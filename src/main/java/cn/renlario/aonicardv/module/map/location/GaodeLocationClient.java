package cn.renlario.aonicardv.module.map.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.SpUtils;

/**
 * LocationClient over the AMap location SDK. The SDK client is built on the first start, after
 * the privacy flags are handed to it, so building this in Application.onCreate locates nothing.
 */
public class GaodeLocationClient extends LocationClient implements AMapLocationListener {
    private static final String TAG = "GaodeLocationClient";
    // One fix every 2 s
    private static final long INTERVAL = 2000;
    private AMapLocationClient mClient;
    private boolean started;

    public GaodeLocationClient(Context context) {
        super(context);
    }

    @Override
    public synchronized void startLocation() {
        if (started) {
            return;
        }
        if (mClient == null) {
            try {
                AMapLocationClient.updatePrivacyShow(mContext, true, true);
                AMapLocationClient.updatePrivacyAgree(mContext, SpUtils.getBoolean("is_agree_privacy", false));
                mClient = new AMapLocationClient(mContext);
            } catch (Throwable e) {
                LogUtil.e(TAG, "AMapLocationClient not available: " + e);
                return;
            }
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setInterval(INTERVAL);
            option.setNeedAddress(false);
            mClient.setLocationOption(option);
            mClient.setLocationListener(this);
        }
        mClient.startLocation();
        started = true;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 is a good fix; AMapLocation is an android.location.Location
        if (location != null && location.getErrorCode() == 0) {
            dispatchLocation(location);
        }
    }
}
