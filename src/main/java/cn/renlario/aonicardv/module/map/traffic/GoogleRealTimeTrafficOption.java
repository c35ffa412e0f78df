/*
 * Sets Google Map's traffic layer on or off from the app-wide MyApplication.isOpenRealTimeTraffic
 * flag, which this class reads only once, in its constructor.
 */
package cn.renlario.aonicardv.module.map.traffic;

import android.content.Context;

import cn.renlario.aonicardv.MyApplication;

import com.google.android.gms.maps.GoogleMap;

/**
 * Traffic layer on Google's map.
 */
public class GoogleRealTimeTrafficOption extends BaseRealTimeTrafficOption {

    public GoogleRealTimeTrafficOption(Context context, GoogleMap googleMap) {
        googleMap.setTrafficEnabled(MyApplication.isOpenRealTimeTraffic);
    }
}
