package cn.renlario.aonicardv.module.map.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

/**
 * The SDK map placed in a container of the screen, with the screen's lifecycle forwarded to it.
 * The screens call mapSetting and setLocationEnable before onCreate, so both only keep their
 * values until the map is there. The my-location layer follows the LocationClient.
 */
public abstract class MapView implements LocationClient.OnLocationChangedListener {
    protected Context mContext;
    protected RelativeLayout mContainer;
    protected LocationClient mLocationClient;
    protected boolean locationEnable = true;

    public MapView(Context context, RelativeLayout container, LocationClient locationClient) {
        mContext = context;
        mContainer = container;
        mLocationClient = locationClient;
    }

    // Puts the SDK view into the container, filling it
    protected void addToContainer(android.view.View mapView) {
        mContainer.addView(mapView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public abstract void mapSetting(MapSettingCompleteCallBack callBack);

    public void setLocationEnable(boolean enable) {
        locationEnable = enable;
        applyLocationEnable();
    }

    // Turns the SDK's my-location layer to locationEnable, once the map is there
    protected abstract void applyLocationEnable();

    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    public void onResume() {
        // The client is shared with TrackSaveManager, so the map starts it but never stops it
        if (locationEnable && mLocationClient != null && ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationClient.addLocationListener(this);
            mLocationClient.startLocation();
        }
    }

    public void onPause() {
        if (mLocationClient != null) {
            mLocationClient.removeLocationListener(this);
        }
    }

    public abstract void onStop();

    public abstract void onSaveInstanceState(Bundle outState);

    public void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.removeLocationListener(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (locationEnable) {
            showMyLocation(location);
        }
    }

    // Moves the my-location dot of the SDK map
    protected abstract void showMyLocation(Location location);
}
