package cn.renlario.aonicardv.module.map.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's location source shared by the map views and TrackSaveManager. Building it starts
 * nothing; startLocation begins the fixes and every listener gets each one on the main thread.
 */
public abstract class LocationClient {

    public interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    private final List<OnLocationChangedListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Location lastLocation;
    protected Context mContext;

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public abstract void startLocation();

    public abstract boolean isStarted();

    public void addLocationListener(OnLocationChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLocationListener(OnLocationChangedListener listener) {
        listeners.remove(listener);
    }

    public Context getContext() {
        return mContext;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    // Hands a fix to the listeners; subclasses call it from any thread
    protected void dispatchLocation(final Location location) {
        if (location == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchLocation(location);
                }
            });
            return;
        }
        lastLocation = location;
        for (OnLocationChangedListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    }
}
