/*
 * Sets AMap's traffic layer on or off from the app-wide MyApplication.isOpenRealTimeTraffic flag,
 * which this class reads only once, in its constructor.
 */
package cn.renlario.aonicardv.module.map.traffic;

import android.content.Context;

import cn.renlario.aonicardv.MyApplication;

import com.amap.api.maps.AMap;

/**
 * Traffic layer on AMap.
 */
public class GaodeRealTimeTrafficOption extends BaseRealTimeTrafficOption {

    public GaodeRealTimeTrafficOption(Context context, AMap aMap) {
        aMap.setTrafficEnabled(MyApplication.isOpenRealTimeTraffic);
    }
}
