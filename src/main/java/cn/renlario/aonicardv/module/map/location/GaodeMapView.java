/*
 * Hosts AMap's 3D map view inside the given container and feeds it fixes from the shared location
 * client. The map uses this object as its location source: once mapSetting registers it and the
 * location layer is on, AMap calls activate with a listener, showMyLocation forwards each fix to
 * it, and deactivate stops that. Resume, pause and destroy run the base class step first, then
 * AMap's.
 */
package cn.renlario.aonicardv.module.map.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.MyLocationStyle;

/**
 * MapView over AMap's 3D map. The AMap is there from the constructor on, so mapSetting works at
 * once and needs no callback. AMap location already gives GCJ-02, the map's own coordinates.
 */
public class GaodeMapView extends MapView implements LocationSource {
    private com.amap.api.maps.MapView mapView;
    private AMap aMap;
    private LocationSource.OnLocationChangedListener locationListener;

    public GaodeMapView(Context context, RelativeLayout container, LocationClient locationClient) {
        super(context, container, locationClient);
        mapView = new com.amap.api.maps.MapView(context);
        addToContainer(mapView);
        aMap = mapView.getMap();
    }

    public AMap getMap() {
        return aMap;
    }

    @Override
    public void mapSetting(MapSettingCompleteCallBack callBack) {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(locationEnable);
        // The source is set before applyLocationEnable turns the location layer on, so the layer
        // has this source to draw from.
        aMap.setLocationSource(this);
        MyLocationStyle style = new MyLocationStyle();
        // Shows the dot without moving the camera on each fix
        style.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        aMap.setMyLocationStyle(style);
        applyLocationEnable();
        if (callBack != null) {
            // The callback runs synchronously, before mapSetting returns.
            callBack.mapSettingCompleted();
        }
    }

    @Override
    protected void applyLocationEnable() {
        aMap.setMyLocationEnabled(locationEnable);
        // Layer and button follow the same flag, so the button does not show while the layer is
        // off.
        aMap.getUiSettings().setMyLocationButtonEnabled(locationEnable);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // The activity argument is not used; AMap's view needs only the saved state.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    // AMap's MapView has no onStop
    @Override
    public void onStop() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void showMyLocation(Location location) {
        // Fixes that come before activate or after deactivate are dropped.
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationListener = listener;
        // The last known fix is passed at once, so the dot appears without waiting for the next
        // one.
        if (mLocationClient != null && mLocationClient.getLastLocation() != null) {
            listener.onLocationChanged(mLocationClient.getLastLocation());
        }
    }

    @Override
    public void deactivate() {
        locationListener = null;
    }
}
