/*
 * Draws BaseTrackOption's track, its start and end flags, the car and the photo marker on an AMap.
 * It keeps the overlay handles so that the next draw can remove them. Every point goes through
 * toLatLng, which moves side-file points into GCJ-02 and leaves phone records as they are.
 * drawPolyline first clears the earlier overlays, then adds the line and flags and fits the
 * camera. moveCar and markerPhoto create their marker on first use and move it afterwards.
 */
package cn.renlario.aonicardv.module.map.track;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.util.LogUtil;

/**
 * Draws tracks on AMap. Side-file points are WGS-84 and are turned into GCJ-02 first.
 */
public class GaodeTrackOption extends BaseTrackOption {
    private static final String TAG = "GaodeTrackOption";
    private static final int TRACK_COLOR = 0xFF1E88E5;
    private AMap aMap;
    /**
     * Handles of the drawn overlays; null when that overlay is not on the map.
     */
    Polyline polyline;
    Marker startMarker;
    Marker endMarker;
    Marker carMarker;
    Marker photoMarker;

    public GaodeTrackOption(AMap aMap, OnTrackCallBack callBack) {
        super(callBack);
        this.aMap = aMap;
    }

    private static LatLng toLatLng(TrackPoint point, boolean wgs84) {
        // wgs84 is true for side-file tracks, whose points need the shift before AMap can place
        // them.
        if (wgs84) {
            double[] gcj = CoordinateUtil.wgs84ToGcj02(point.latitude, point.longitude);
            return new LatLng(gcj[0], gcj[1]);
        }
        return new LatLng(point.latitude, point.longitude);
    }

    @Override
    protected void drawPolyline(List<TrackPoint> points, boolean wgs84) {
        removeMarkers();
        // For an empty track the old overlays are still removed, but nothing is drawn and the
        // camera stays where it is.
        if (points.isEmpty()) {
            return;
        }
        List<LatLng> latLngs = new ArrayList<>();
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (TrackPoint p : points) {
            LatLng latLng = toLatLng(p, wgs84);
            latLngs.add(latLng);
            // The bounds are collected from the converted points, so the camera fits the line as
            // it is drawn.
            bounds.include(latLng);
        }
        polyline = aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(12).color(TRACK_COLOR));
        startMarker = aMap.addMarker(new MarkerOptions().position(latLngs.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_track_start)));
        endMarker = aMap.addMarker(new MarkerOptions().position(latLngs.get(latLngs.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_track_end)));
        try {
            // Fits the whole track with 60 px of padding; if that throws, the error is only logged
            // and the camera does not move.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 60));
        } catch (Exception e) {
            LogUtil.e(TAG, "camera: " + e);
        }
    }

    @Override
    protected void moveCar(TrackPoint point, boolean wgs84) {
        LatLng latLng = toLatLng(point, wgs84);
        // True on the first call after each drawPolyline, because removeMarkers nulls carMarker.
        if (carMarker == null) {
            // A centred anchor makes the icon turn about its middle.
            carMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_car)));
        } else {
            carMarker.setPosition(latLng);
        }
        // AMap turns markers counter-clockwise, the bearing is clockwise from north
        carMarker.setRotateAngle(360 - point.bearing);
    }

    @Override
    protected void markerPhoto(TrackPoint point, boolean wgs84) {
        LatLng latLng = toLatLng(point, wgs84);
        if (photoMarker == null) {
            photoMarker = aMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_photo_location)));
        } else {
            photoMarker.setPosition(latLng);
        }
        // Centres on the photo at zoom 16, whatever the earlier camera was.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    /**
     * Removes and nulls the line, flags and car, so the next draw and moveCar start fresh.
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
