/*
 * Wraps an SDK map view, added to the container at construction, and passes the screen's lifecycle
 * to it, but only after onCreate. Fixes from the shared LocationClient reach the map through
 * MapView.onLocationChanged. That calls showMyLocation, which hands each fix to the listener the
 * ready map gave in activate. The my-location layer is set from locationEnable both when it
 * changes and when the map arrives, because setLocationEnable can run before the map exists.
 * onStop marks the view stopped, so the next onResume starts it again before resuming it.
 */
package cn.renlario.aonicardv.module.map.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;

import cn.renlario.aonicardv.util.LogUtil;

/**
 * MapView over Google Maps. The GoogleMap comes later through getMapAsync; mapSetting reports
 * mapSettingCompleted then, or mapSettingError at once when Play services can't give a map.
 * Nothing calls onStart, so onCreate starts the view itself.
 */
public class GoogleMapView extends MapView implements OnMapReadyCallback, LocationSource {
    private static final String TAG = "GoogleMapView";
    /**
     * The SDK view; lifecycle calls reach it only once created is true.
     */
    private com.google.android.gms.maps.MapView mapView;
    /**
     * Null until onMapReady, so getMap and applyLocationEnable see null before then.
     */
    private GoogleMap googleMap;
    /**
     * Kept from mapSetting so that onMapReady can report completion later.
     */
    private MapSettingCompleteCallBack callBack;
    /**
     * Given by the map in activate and cleared in deactivate; while it is null, showMyLocation
     * drops fixes.
     */
    private LocationSource.OnLocationChangedListener locationListener;
    /**
     * True after onCreate; before that the SDK view was never created, so the other lifecycle
     * calls skip it.
     */
    private boolean created;
    /**
     * Set by onStop so that onResume calls onStart again before onResume.
     */
    private boolean stopped;

    public GoogleMapView(Context context, RelativeLayout container, LocationClient locationClient) {
        super(context, container, locationClient);
        mapView = new com.google.android.gms.maps.MapView(context);
        addToContainer(mapView);
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    @Override
    public void mapSetting(MapSettingCompleteCallBack callBack) {
        this.callBack = callBack;
        int result;
        try {
            // A check that throws is treated as SERVICE_MISSING, so any failure takes the error
            // path below.
            result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
        } catch (Exception e) {
            LogUtil.e(TAG, "Play services check failed: " + e);
            result = ConnectionResult.SERVICE_MISSING;
        }
        // With any result other than SUCCESS the map is never requested, so onMapReady and
        // mapSettingCompleted never follow.
        if (result != ConnectionResult.SUCCESS) {
            if (callBack != null) {
                callBack.mapSettingError();
            }
            return;
        }
        // The answer arrives in onMapReady.
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // Makes this object the map's location source; the map then calls activate with the
        // listener that showMyLocation feeds.
        googleMap.setLocationSource(this);
        // Applies a locationEnable value that was set before the map existed.
        applyLocationEnable();
        if (callBack != null) {
            callBack.mapSettingCompleted();
        }
    }

    @Override
    protected void applyLocationEnable() {
        // Nothing to switch before onMapReady; onMapReady calls this again.
        if (googleMap == null) {
            return;
        }
        try {
            googleMap.setMyLocationEnabled(locationEnable);
        } catch (SecurityException e) {
            // No location permission: the layer stays off
            LogUtil.e(TAG, "my location: " + e);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        mapView.onStart();
        created = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before onCreate only super.onResume runs, which still registers with the LocationClient.
        if (created) {
            if (stopped) {
                mapView.onStart();
                stopped = false;
            }
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (created) {
            mapView.onPause();
        }
    }

    @Override
    public void onStop() {
        if (created) {
            mapView.onStop();
            stopped = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (created) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        // super removes this view from the LocationClient before the SDK view is destroyed.
        super.onDestroy();
        if (created) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void showMyLocation(Location location) {
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationListener = listener;
    }

    @Override
    public void deactivate() {
        locationListener = null;
    }
}
