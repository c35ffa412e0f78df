/*
 * Connects to the BLE device passed in the "device" extra, tracks the link state, and once
 * services are found lists them and offers a grid of test commands. initView shows a progress
 * dialog and starts the connect. connectCallback keeps isConnection and the title in step with the
 * link. On service discovery it gathers service and characteristic UUIDs into lists that it
 * publishes through static fields of BlueInstructionManager. It then fills both lists on the UI
 * thread and asks for a larger MTU. A grid click sends that item's prebuilt write data through
 * BlueInstructionManager and shows the reply, and onDestroy cancels or drops the link.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.BlueTestBean;
import cn.renlario.aonicardv.blue.Ble;
import cn.renlario.aonicardv.blue.callback.BleConnectCallback;
import cn.renlario.aonicardv.blue.callback.BleMtuCallback;
import cn.renlario.aonicardv.blue.model.BleDevice;
import cn.renlario.aonicardv.blue.utils.UuidUtils;
import cn.renlario.aonicardv.manager.BlueInstructionManager;
import cn.renlario.aonicardv.module.adpter.blue.DeviceInfoAdapter;
import cn.renlario.aonicardv.module.adpter.blue.RecorderDevicesAdapter;
import cn.renlario.aonicardv.module.adpter.listener.OnDevicesItemClickListener;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.BlueUtils;
import cn.renlario.aonicardv.util.DialogUtils;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.ui.UiTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设置
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener, OnDevicesItemClickListener {

    /**
     * Key of the Parcelable BleDevice extra read in initView; onClick forwards the device to
     * BlueSettingActivity under the same literal.
     */
    public static final String EXTRA_TAG = "device";

    private TextView backTv;
    private TextView titleTv;
    private TextView settingTv;

    private RecyclerView devicesRv;
    private RecorderDevicesAdapter devicesAdapter;
    /**
     * Filled by initData but handed to the grid only in onServicesDiscovered, so the grid stays
     * empty until the device's services are known.
     */
    private List<BlueTestBean> testBeans = new ArrayList<>();

    // 以下是 BLE 蓝牙

    private boolean isConnection = false;
    private RecyclerView recyclerView;
    private DeviceInfoAdapter adapter;
    /**
     * The same list object is given to DeviceInfoAdapter, so addAll plus notifyDataSetChanged
     * during discovery is what updates the service list on screen; the ArrayList cast in initView
     * holds because that is the type created there.
     */
    private List<BluetoothGattService> gattServices;
    private DialogUtils dialogUtils;
    /**
     * Shown when initView runs and again at each command's onStart; dismissed on service
     * discovery, connect error, timeout and every command reply or failure.
     */
    private Dialog roundProgressDialog;
    private Ble<BleDevice> ble;
    private BleDevice bleDevice;

    /**
     * Appended on every discovery and never cleared here, so a later discovery adds its UUIDs
     * after the earlier ones; BlueInstructionManager is given this same list object.
     */
    private List<String> characteristicList = new ArrayList<>();
    private List<String> serverUuidList = new ArrayList<>();


    @Override
    public void initVariable() {

    }

    @Override
    public void initData() {

        // 开始录像
        BlueTestBean blueTestBean1 = new BlueTestBean();
        blueTestBean1.setName("开始录像");
        // The first argument matches the reply marks onSuccess checks: 0d here and for stop, 12
        // for SD info, 07 for both settings entries.
        blueTestBean1.setWriteData(BlueUtils.SplicingInstruction("0d", "01"));
        testBeans.add(blueTestBean1);

        // 停止录像
        BlueTestBean blueTestBean2 = new BlueTestBean();
        blueTestBean2.setName("停止录像");
        // Same command as start with "00"; onSuccess turns a "01" or "00" payload into the
        // recording on or off toast.
        blueTestBean2.setWriteData(BlueUtils.SplicingInstruction("0d", "00"));
        testBeans.add(blueTestBean2);

        // SD卡信息
        BlueTestBean blueTestBean3 = new BlueTestBean();
        blueTestBean3.setName("SD卡信息");
        blueTestBean3.setWriteData(BlueUtils.SplicingInstruction("12"));
        testBeans.add(blueTestBean3);

        // 获取所有设置项
        BlueTestBean blueTestBean4 = new BlueTestBean();
        blueTestBean4.setName("全部设置项");
        blueTestBean4.setWriteData(BlueUtils.SplicingInstruction("07", "00", "00"));
        testBeans.add(blueTestBean4);

        // 时间设置
        BlueTestBean blueTestBean5 = new BlueTestBean();
        blueTestBean5.setName("时间设置");
        // Same 07 command as the full settings entry, differing only in the second argument.
        blueTestBean5.setWriteData(BlueUtils.SplicingInstruction("07", "01", "00"));
        testBeans.add(blueTestBean5);
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there reads from it.
        setContentView(R.layout.activity_deviceinfo);
        initView();
    }

    private void initView() {
        backTv = findViewById(R.id.tv_back);
        titleTv = findViewById(R.id.tv_title);
        backTv.setOnClickListener(this);
        settingTv = findViewById(R.id.tv_setting);
        settingTv.setOnClickListener(this);
        devicesRv = findViewById(R.id.rv_devices);

        // Four columns of command buttons.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        devicesRv.setLayoutManager(gridLayoutManager);

        // Starts with no items; refreshData in onServicesDiscovered supplies testBeans.
        devicesAdapter = new RecorderDevicesAdapter();
        devicesAdapter.setOnItemClickListener(this);
        devicesRv.setAdapter(devicesAdapter);

        // ################# 以下是 连接蓝牙 后的组件控件
        recyclerView = findViewById(R.id.recyclerView);
        gattServices = new ArrayList<>();
        adapter = new DeviceInfoAdapter(DeviceInfoActivity.this, (ArrayList<BluetoothGattService>) gattServices);
        recyclerView.setLayoutManager(new LinearLayoutManager(DeviceInfoActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(DeviceInfoActivity.this, DividerItemDecoration.VERTICAL));
        //item动画
        recyclerView.getItemAnimator().setChangeDuration(300);
        // Move and change animations both last 300 ms.
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setAdapter(adapter);

        //请稍候
        dialogUtils = new DialogUtils();
        // Cancelable, so back closes it; otherwise it stays up until a connect callback or a
        // command reply dismisses it.
        roundProgressDialog = dialogUtils.getCustomProgressDialog(this);
        roundProgressDialog.setCancelable(true);
        roundProgressDialog.show();

        //*********************************连接蓝牙
        ble = Ble.getInstance();
        //获取选中设备
        Intent intent = getIntent();
        bleDevice = intent.getParcelableExtra(EXTRA_TAG);
        // Published before the null check, so BlueInstructionManager also receives null when the
        // extra is missing.
        BlueInstructionManager.bleDevice = bleDevice;
        // Without a device no connect starts, isConnection stays false and grid clicks only show
        // the disconnected toast.
        if (bleDevice == null) {
            return;
        }
        //连接设备
        // A link that is already up or coming up is dropped first, so the new link reports to this
        // screen's callback.
        if (bleDevice.isConnected()) {
            ble.disconnect(bleDevice);
            ble.connect(bleDevice, connectCallback);
        } else if (bleDevice.isConnectting()) {
            ble.cancelConnectting(bleDevice);
            ble.connect(bleDevice, connectCallback);
        } else if (bleDevice.isDisconnected()) {//未知，未连接
            // If the device reports none of the three states, no connect call is made.
            ble.connect(bleDevice, connectCallback);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_setting:
                // Passes the same device on under the "device" key.
                startActivity(new Intent(this, BlueSettingActivity.class)
                        .putExtra("device", bleDevice));
                break;
        }
    }

    /**
     * 设置MTU值
     */
    private void requestMtu() {
        // Requesting an MTU from a GATT connection needs API 21 (Lollipop); older systems only log
        // and toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Uses the first entry of Ble's connected list rather than bleDevice.
            List<BleDevice> devices = ble.getConnetedDevices();
            // Asks for 200 bytes; the callback only logs the MTU the link grants.
            ble.setMTU(devices.get(0).getBleAddress(), 200, new BleMtuCallback<BleDevice>() {
                @Override
                public void onMtuChanged(BleDevice device, int mtu, int status) {
                    super.onMtuChanged(device, mtu, status);
                    LogUtil.e(TAG, "--------------requestMtu 最大支持MTU:" + mtu);
                }
            });
        } else {
            LogUtil.e(TAG, "--------------:设备不支持MTU");
            UiTool.showToast(this, "设备不支持MTU");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //界面销毁，断开连接
        if (bleDevice != null) {
            if (bleDevice.isConnectting()) {
                ble.cancelConnectting(bleDevice);
            } else if (bleDevice.isConnected()) {
                ble.disconnect(bleDevice);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Becomes true only when connectCallback sees the device connected, so commands are
        // refused before then and after a drop.
        if (isConnection == false) {
            UiTool.showToast(this, "设置蓝牙已断开");
            return;
        }

        // position indexes the testBeans list that was passed to refreshData.
        String writeData = devicesAdapter.getItem(position).getWriteData();
        // The singleton sends the data and reports back here: onStart shows the dialog, and both
        // onSuccess and onFailed dismiss it.
        BlueInstructionManager.getInstance(this).setInstruction(writeData, new BlueInstructionManager.InstructionCallback() {
            @Override
            public void onStart() {
                LogUtil.e(TAG, "--------------:onStart");
                roundProgressDialog.show();
            }

            @Override
            public void onSuccess(String mark, String array) {
                roundProgressDialog.dismiss();
                // Only replies marked "0d" are decoded. "12" (SD card info) and "07" (the settings
                // entries) are accepted silently, and any other mark shows the unexpected-reply
                // toast.
                if (mark.equals("0d")) {
                    //录制状态
                    if (BlueUtils.getRtspDataOfNotify(array).equals("01")) {
                        // The payload extracted by getRtspDataOfNotify decides the toast: "01"
                        // recording on, "00" off, anything else unknown.
                        UiTool.showToast(DeviceInfoActivity.this, "录像:已开启");
                    } else if (BlueUtils.getRtspDataOfNotify(array).equals("00")) {
                        UiTool.showToast(DeviceInfoActivity.this, "录像:已关闭");
                    } else {
                        UiTool.showToast(DeviceInfoActivity.this, "录像:未知");
                    }
                } else if (!mark.equals("12") && !mark.equals("07")) {
                    UiTool.showToast(DeviceInfoActivity.this, "收到异常指令回复!!!");
                }
                // Every successful reply is logged, whatever its mark.
                LogUtil.e(TAG, "--------------:onSuccess:" + array);
            }

            @Override
            public void onFailed(String array) {
                roundProgressDialog.dismiss();
                LogUtil.e(TAG, "--------------:onFailed:" + array);
                // The failure text is shown to the user as is.
                UiTool.showToast(DeviceInfoActivity.this, array);
            }
        });
    }












    //*******************************************************************
    //*******************************************************************
    // Ble 连接蓝牙
    //*******************************************************************
    //*******************************************************************

    private BleConnectCallback<BleDevice> connectCallback = new BleConnectCallback<BleDevice>() {
        @Override
        public void onConnectionChanged(BleDevice device) {
            Log.e(TAG, "onConnectionChanged: " + device.getConnectionState());
            // Each state sets isConnection and the title; the title uses bleDevice's name rather
            // than the callback's device.
            if (device.isConnected()) {
                isConnection = true;
                titleTv.setText(bleDevice.getBleName() + " 已连接");
            } else if (device.isConnectting()) {
                isConnection = false;
                titleTv.setText(bleDevice.getBleName() + " 连接中...");
            } else if (device.isDisconnected()) {
                isConnection = false;
                titleTv.setText(bleDevice.getBleName() + " 未连接");
            }
        }

        @Override
        public void onConnectException(BleDevice device, int errorCode) {
            super.onConnectException(device, errorCode);
            // Dismissed here so a failed connect does not leave the dialog spinning.
            roundProgressDialog.dismiss();
            UiTool.showToast(DeviceInfoActivity.this, "连接异常，异常状态码:" + errorCode);
        }

        @Override
        public void onConnectTimeOut(BleDevice device) {
            super.onConnectTimeOut(device);
            roundProgressDialog.dismiss();
            Log.e(TAG, "onConnectTimeOut: " + device.getBleAddress());
            // Timeout only dismisses and informs; no retry is started here.
            UiTool.showToast(DeviceInfoActivity.this, "连接超时:" + device.getBleName());
        }

        @Override
        public void onConnectCancel(BleDevice device) {
            super.onConnectCancel(device);
            Log.e(TAG, "onConnectCancel: " + device.getBleName());
        }

        @Override
        public void onServicesDiscovered(final BleDevice device, final List<BluetoothGattService> services) {
            super.onServicesDiscovered(device, services);
            roundProgressDialog.dismiss();
            // Walks every service, collecting its UUID and, when it has characteristics, each
            // characteristic UUID lowercased and trimmed before UuidUtils.getUuid.
            int serverSize = services.size();
            for (int i = 0; i < serverSize; i++) {
                BluetoothGattService gattService = services.get(i);
                String uuid_service = UuidUtils.getUuid(gattService.getUuid().toString());
                serverUuidList.add(uuid_service);

                List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                if (characteristics != null) {
                    int characteristicSize = characteristics.size();
                    for (int j = 0; j < characteristicSize; j++) {
                        BluetoothGattCharacteristic characteristic = characteristics.get(j);
                        String uuid_chara = UuidUtils.getUuid(characteristic.getUuid().toString().toLowerCase().trim());
                        characteristicList.add(uuid_chara);
                    }
                    // The static field refers to this activity's list, so UUIDs added for later
                    // services appear there as well.
                    BlueInstructionManager.characteristicList = characteristicList;
                }
            }
            // Set after the loop, so it holds every service UUID even if none had characteristics.
            BlueInstructionManager.serverUuid = serverUuidList;

            // View changes are posted with runOnUiThread so they run on the main thread whichever
            // thread delivers this callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    settingTv.setVisibility(View.VISIBLE);
                    // Commands become available only now that services are known.
                    devicesAdapter.refreshData(testBeans);
                    //显示设备服务列表
                    gattServices.addAll(services);
                    adapter.notifyDataSetChanged();
                    //重新设置MTU
                    requestMtu();
                }
            });
        }

        @Override
        public void onReady(BleDevice device) {
            super.onReady(device);
        }
    };
}
