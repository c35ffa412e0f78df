/*
 * Lists nearby BLE devices. onCreate sets up the layout and the list, then checkAndScan either
 * starts a scan or asks for the Bluetooth permissions, and a granted answer starts it. One shared
 * scanCallback empties the list when a scan starts and adds each device reported. A tap stops the
 * scan and opens DeviceInfoActivity with that device, and destroying the screen stops it too.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.blue.Ble;
import cn.renlario.aonicardv.blue.callback.BleScanCallback;
import cn.renlario.aonicardv.blue.model.BleDevice;
import cn.renlario.aonicardv.module.adpter.blue.BlueDeviceAdapter;
import cn.renlario.aonicardv.module.adpter.listener.OnDevicesItemClickListener;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.ui.UiTool;

/**
 * 蓝牙设备列表: scans for BLE devices; a tap opens DeviceInfoActivity with the device.
 */
public class BlueActivity extends BaseActivity implements View.OnClickListener, OnDevicesItemClickListener {

    /**
     * onRequestPermissionsResult compares against this code to know the answer belongs to the scan
     * permissions.
     */
    private static final int REQUEST_CODE_BLE = 1030;

    private TextView titleTv;
    private BlueDeviceAdapter devicesAdapter;
    private Ble<BleDevice> ble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs the base hooks before any layout exists, so this screen's setup
        // lives in initView after setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue);
        initView();
        checkAndScan();
    }

    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_scan).setOnClickListener(this);
        titleTv = findViewById(R.id.tv_title);
        RecyclerView devicesRv = findViewById(R.id.rv_blue_devices);
        devicesRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        devicesRv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        devicesAdapter = new BlueDeviceAdapter();
        devicesAdapter.setOnItemClickListener(this);
        devicesRv.setAdapter(devicesAdapter);
        // The object from Ble.getInstance both starts and stops every scan on this screen.
        ble = Ble.getInstance();
    }

    private String[] blePermissions() {
        // Android 12 (API 31) and later ask for the scan and connect permissions; older versions
        // need fine location for BLE scans.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * Scans once the Bluetooth permissions are granted, else asks for them.
     */
    private void checkAndScan() {
        for (String permission : blePermissions()) {
            // One missing permission is enough to request the whole set; the scan then waits for
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, blePermissions(), REQUEST_CODE_BLE);
                return;
            }
        }
        ble.startScan(scanCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_BLE) {
            return;
        }
        for (int result : grantResults) {
            // Any denied permission shows the failure toast and no scan starts.
            if (result != PackageManager.PERMISSION_GRANTED) {
                UiTool.showToast(this, getString(R.string.blue_scan_failed));
                return;
            }
        }
        ble.startScan(scanCallback);
    }

    private BleScanCallback<BleDevice> scanCallback = new BleScanCallback<BleDevice>() {
        @Override
        public void onStart() {
            // Each new scan, a rescan from tv_scan included, starts from an empty list.
            devicesAdapter.clear();
            titleTv.setText(R.string.blue_scanning);
        }

        @Override
        public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
            // Every report goes to the adapter along with its signal strength.
            devicesAdapter.addDevice(device, rssi);
        }

        @Override
        public void onStop() {
            titleTv.setText(R.string.blue_devices_title);
        }

        @Override
        public void onScanFailed(int errorCode) {
            LogUtil.e(TAG, "onScanFailed: " + errorCode);
            titleTv.setText(R.string.blue_devices_title);
            UiTool.showToast(BlueActivity.this, getString(R.string.blue_scan_failed));
        }
    };

    @Override
    public void onItemClick(int position) {
        // The scan stops before leaving so it doesn't keep running under the details screen.
        ble.stopScan();
        startActivity(new Intent(this, DeviceInfoActivity.class)
                .putExtra(DeviceInfoActivity.EXTRA_TAG, devicesAdapter.getItem(position)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_scan:
                checkAndScan();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any running scan when the screen goes away.
        ble.stopScan();
        super.onDestroy();
    }

    /**
     * Left empty: this screen binds nothing through the base hooks and does its setup in initView.
     */
    @Override
    public void initVariable() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {

    }
}
