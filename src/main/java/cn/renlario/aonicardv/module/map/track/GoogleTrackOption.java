/*
 * Draws BaseTrackOption's track, flags, car and photo marker on a GoogleMap, using the coordinates
 * exactly as recorded. The wgs84 flag is accepted but not used. drawPolyline clears the earlier
 * overlays, adds the line and flags, and fits the camera; if fitting fails, it centres on the
 * first point instead. The car marker is flat and turned clockwise by the point's bearing. moveCar
 * and markerPhoto create their marker on first use and move it afterwards.
 */
package cn.renlario.aonicardv.module.map.track;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.util.LogUtil;

/**
 * Draws tracks on Google's map, in the coordinates as recorded.
 */
public class GoogleTrackOption extends BaseTrackOption {
    private static final String TAG = "GoogleTrackOption";
    private static final int TRACK_COLOR = 0xFF1E88E5;
    private GoogleMap googleMap;
    Polyline polyline;
    Marker startMarker;
    Marker endMarker;
    Marker carMarker;
    Marker photoMarker;

    public GoogleTrackOption(GoogleMap googleMap, OnTrackCallBack callBack) {
        super(callBack);
        this.googleMap = googleMap;
    }

    /**
     * No conversion is made, whether the point came from a side-file or from the phone's records.
     */
    private static LatLng toLatLng(TrackPoint point) {
        return new LatLng(point.latitude, point.longitude);
    }

    @Override
    protected void drawPolyline(List<TrackPoint> points, boolean wgs84) {
        removeMarkers();
        // For an empty track the old overlays are removed, but nothing is drawn and the camera is
        // left alone.
        if (points.isEmpty()) {
            return;
        }
        List<LatLng> latLngs = new ArrayList<>();
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (TrackPoint p : points) {
            LatLng latLng = toLatLng(p);
            latLngs.add(latLng);
            bounds.include(latLng);
        }
        polyline = googleMap.addPolyline(new PolylineOptions().addAll(latLngs).width(12).color(TRACK_COLOR));
        startMarker = googleMap.addMarker(new MarkerOptions().position(latLngs.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_track_start)));
        endMarker = googleMap.addMarker(new MarkerOptions().position(latLngs.get(latLngs.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_track_end)));
        try {
            // Fits every point with 60 px of padding.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 60));
        } catch (Exception e) {
            // Before the map is laid out the bounds can't be fitted yet
            LogUtil.e(TAG, "camera: " + e);
            // The fallback shows the track's first point at zoom 14, so the camera still moves to
            // the track.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(0), 14));
        }
    }

    @Override
    protected void moveCar(TrackPoint point, boolean wgs84) {
        LatLng latLng = toLatLng(point);
        if (carMarker == null) {
            // A flat marker lies on the map, so its rotation stays relative to north when the map
            // is turned or tilted.
            carMarker = googleMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).flat(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_car)));
        } else {
            carMarker.setPosition(latLng);
        }
        // Google rotation is clockwise in degrees, like the bearing, so bearing 90 points the car
        // east.
        carMarker.setRotation(point.bearing);
    }

    @Override
    protected void markerPhoto(TrackPoint point, boolean wgs84) {
        LatLng latLng = toLatLng(point);
        if (photoMarker == null) {
            photoMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_photo_location)));
        } else {
            photoMarker.setPosition(latLng);
        }
        // Centres on the photo at zoom 16.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    /**
     * Removes and nulls the line, flags and car, so moveCar creates a new car marker after a
     * redraw.
     */
    private void removeMarkers() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        if (carMarker != null) {
            carMarker.remove();
            carMarker = null;
        }
    }
}
