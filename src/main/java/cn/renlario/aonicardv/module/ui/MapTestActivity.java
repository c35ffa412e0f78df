/*
 * Hosts a map in mapContainerRl and picks its provider at start-up: when MyApplication.typeMap is
 * 1 it builds a GoogleMapView, otherwise a GaodeMapView, both given the shared location client.
 * Each lifecycle callback after creation is forwarded to the same mapView so the map can manage
 * its own resources. A track option and a real-time traffic option are attached to the underlying
 * map object. For Gaode this happens right after mapSetting; for Google it happens only once
 * mapSettingCompleted is called back, so trackOption and baseRealTimeTrafficOption stay null until
 * then.
 */
package cn.renlario.aonicardv.module.ui;

import android.os.Bundle;
import android.widget.RelativeLayout;

import butterknife.BindView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.map.location.GaodeMapView;
import cn.renlario.aonicardv.module.map.location.GoogleMapView;
import cn.renlario.aonicardv.module.map.location.MapSettingCompleteCallBack;
import cn.renlario.aonicardv.module.map.location.MapView;
import cn.renlario.aonicardv.module.map.track.BaseTrackOption;
import cn.renlario.aonicardv.module.map.track.GaodeTrackOption;
import cn.renlario.aonicardv.module.map.track.GoogleTrackOption;
import cn.renlario.aonicardv.module.map.traffic.BaseRealTimeTrafficOption;
import cn.renlario.aonicardv.module.map.traffic.GaodeRealTimeTrafficOption;
import cn.renlario.aonicardv.module.map.traffic.GoogleRealTimeTrafficOption;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;

/**
 * Implements MapSettingCompleteCallBack to learn when the Google map is ready, and OnTrackCallBack
 * so the track option can report that a line has been drawn.
 */
public class MapTestActivity extends BaseActivity implements MapSettingCompleteCallBack, BaseTrackOption.OnTrackCallBack {

    @BindView(R.id.rl_map_container)
    RelativeLayout mapContainerRl;
    @BindView(R.id.rl_map)
    RelativeLayout mapRl;

    /**
     * Holds either provider's view; it is cast back to its concrete type to reach getMap(), so
     * each cast must match the branch taken in onCreate.
     */
    private MapView mapView;
    private BaseTrackOption trackOption;
    private BaseRealTimeTrafficOption baseRealTimeTrafficOption;
    @Override
    public void setListener() {

    }

    @Override
    public void initVariable() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapContainerRl is used right after super.onCreate returns, and it is only assigned by
        // MapTestActivity_ViewBinding from this layout's views, so the layout must be in place
        // first.
        setContentView(R.layout.activity_map_test);
        super.onCreate(savedInstanceState);

        // Any typeMap value other than 1 falls through to Gaode.
        if (MyApplication.typeMap == 1) {
            mapView = new GoogleMapView(getApplicationContext(), mapContainerRl, MyApplication.getLocationClient());
            // Passing this makes the Google view call mapSettingCompleted, where the options are
            // created.
            mapView.mapSetting(this);
        } else {
            mapView = new GaodeMapView(getApplicationContext(), mapContainerRl, MyApplication.getLocationClient());
            // No callback is given here, so the Gaode options are built straight away from
            // getMap().
            mapView.mapSetting(null);
            trackOption = new GaodeTrackOption(((GaodeMapView)mapView).getMap(), this);
            baseRealTimeTrafficOption = new GaodeRealTimeTrafficOption(this,((GaodeMapView)mapView).getMap());
        }
        mapView.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mapView != null) {
            mapView.onSaveInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void mapSettingCompleted() {
        // Only reached on the Google path, so the cast to GoogleMapView holds; passing this
        // registers onDrawComplete for track drawing.
        trackOption = new GoogleTrackOption(((GoogleMapView)mapView).getMap(), this);
        baseRealTimeTrafficOption = new GoogleRealTimeTrafficOption(this, ((GoogleMapView)mapView).getMap());
    }

    @Override
    public void mapSettingError() {

    }

    @Override
    public void onDrawComplete() {
        //画线完成
    }
}
