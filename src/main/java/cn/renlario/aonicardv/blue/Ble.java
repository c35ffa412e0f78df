/*
 * Runs one shared core whose state sits in maps keyed by device address: device object, open
 * BluetoothGatt, caller callbacks and timers. Options.create must run first to give it a context
 * and adapter. connect stores the callback and a timeout and opens the link; gattCallback then
 * moves the device through CONNECTING, CONNECTED and DISCONNECT, retries failures and starts
 * service discovery, which ends in onReady. Notify, write and MTU requests park their callback
 * under the address, and the matching gattCallback method takes it out and reports. The maps are
 * concurrent because caller, main thread and Android's thread all touch them.
 */
package cn.renlario.aonicardv.blue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.renlario.aonicardv.blue.callback.BleConnectCallback;
import cn.renlario.aonicardv.blue.callback.BleMtuCallback;
import cn.renlario.aonicardv.blue.callback.BleNotiftCallback;
import cn.renlario.aonicardv.blue.callback.BleScanCallback;
import cn.renlario.aonicardv.blue.callback.BleWriteCallback;
import cn.renlario.aonicardv.blue.model.BleDevice;

/**
 * The BLE core: scan, connect, notify, write and MTU on Android's BluetoothAdapter,
 * BluetoothLeScanner and BluetoothGatt. Connection and scan hooks arrive on the main thread;
 * notify, write and MTU hooks on the thread Android reports them on. Android runs one GATT
 * operation at a time: an operation it refuses is reported as a failure at once.
 */
public class Ble<T extends BleDevice> {

    private static final String TAG = "Ble";

    /**
     * Client characteristic configuration descriptor (turns notifications on and off).
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Failure codes of our own (Android's GATT status codes are positive).
     */
    public static final int ERROR_NOT_CONNECTED = -1;
    public static final int ERROR_NOT_FOUND = -2;
    public static final int ERROR_REFUSED = -3;
    public static final int ERROR_NO_PERMISSION = -4;
    public static final int ERROR_BLUETOOTH_OFF = -5;

    /**
     * Shared by every use of the core; the setters change it and scan, connect and log read its
     * fields when they run, so a change affects only later operations.
     */
    private static final Options options = new Options();
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built object.
     */
    private static volatile Ble<? extends BleDevice> instance;

    /**
     * Main-thread handler that runs the scan and connect timers and carries hooks from Android's
     * callback threads to the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private BluetoothAdapter adapter;

    /** One device object per address, so its state is kept on the instance the screens hold. */
    private final Map<String, T> devices = new ConcurrentHashMap<>();
    /**
     * The open link per address; a disconnect event from a link that no longer matches its entry
     * is taken as one this core already closed.
     */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    private final Map<String, BleConnectCallback<T>> connectCallbacks = new ConcurrentHashMap<>();
    private final Map<String, BleNotiftCallback<T>> notifyCallbacks = new ConcurrentHashMap<>();
    /**
     * Per address, the enable flag of a CCCD write Android accepted and has not yet answered;
     * onDescriptorWrite takes it out to choose success or cancel.
     */
    private final Map<String, Boolean> notifyRequests = new ConcurrentHashMap<>();
    private final Map<String, BleWriteCallback<T>> writeCallbacks = new ConcurrentHashMap<>();
    private final Map<String, BleMtuCallback<T>> mtuCallbacks = new ConcurrentHashMap<>();
    /**
     * The pending connect timer per address, kept so success, failure or cancel can remove it from
     * mHandler.
     */
    private final Map<String, Runnable> timeouts = new ConcurrentHashMap<>();
    /**
     * Reconnects made so far for the current connect call; connect resets it to 0.
     */
    private final Map<String, Integer> retries = new ConcurrentHashMap<>();
    /**
     * Devices whose link reached STATE_CONNECTED and has not since been reported lost; changed
     * from Android's thread as well as the caller's.
     */
    private final List<T> connectedDevices = Collections.synchronizedList(new ArrayList<T>());

    /**
     * The hooks of the latest scan, kept after it ends so stopScan can still send onStop.
     */
    private BleScanCallback<T> scanCallback;
    /**
     * Non-null while a scan runs; onLeScan drops results that arrive after it is cleared.
     */
    private ScanCallback leScanCallback;
    /**
     * Addresses reported in the current scan, cleared when a scan starts; filterScan uses it to
     * report each address once per scan.
     */
    private final List<String> scanned = new ArrayList<>();
    /**
     * Posted for scanPeriod by startScan so a scan ends by itself; stopScan removes it so a stale
     * timer cannot cut a later scan short.
     */
    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private Ble() {
    }

    public static Options options() {
        return options;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BleDevice> Ble<T> getInstance() {
        if (instance == null) {
            synchronized (Ble.class) {
                if (instance == null) {
                    instance = new Ble<BleDevice>();
                }
            }
        }
        return (Ble<T>) instance;
    }

    /**
     * Called by Options.create; until then adapter is null, so startScan reports
     * ERROR_BLUETOOTH_OFF and connect ERROR_NOT_FOUND. The application context is kept so the
     * long-lived core does not hold an Activity.
     */
    private void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Falls back to the default adapter when the system service is missing; adapter stays null
        // on a device without Bluetooth.
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        // A new start forgets the links of an earlier one.
        devices.clear();
        gatts.clear();
        connectCallbacks.clear();
        notifyCallbacks.clear();
        notifyRequests.clear();
        writeCallbacks.clear();
        mtuCallbacks.clear();
        timeouts.clear();
        retries.clear();
        connectedDevices.clear();
        leScanCallback = null;
        log("init, adapter: " + (adapter != null));
    }

    // ------------------------------------------------------------------ scan

    private boolean isScanning() {
        return leScanCallback != null;
    }

    /**
     * Scans for scanPeriod; every result goes to callback.onLeScan on the main thread.
     */
    public void startScan(final BleScanCallback<T> callback) {
        // A second startScan ends the first, and the first scan's callback gets its onStop because
        // scanCallback is replaced only afterwards.
        if (isScanning()) {
            stopScan();
        }
        if (adapter == null || !adapter.isEnabled()) {
            callback.onScanFailed(ERROR_BLUETOOTH_OFF);
            return;
        }
        // getBluetoothLeScanner gives null while Bluetooth is off, so that case is reported as
        // ERROR_BLUETOOTH_OFF too.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanFailed(ERROR_BLUETOOTH_OFF);
            return;
        }
        scanCallback = callback;
        scanned.clear();
        // Android delivers results on its own thread; each is posted to the main thread so
        // onLeScan and the caller's hooks run there.
        leScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onLeScan(callback, result);
                    }
                });
            }

            @Override
            public void onScanFailed(final int errorCode) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // A failed scan ends without onStop; clearing leScanCallback and the timer
                        // lets a new startScan begin cleanly.
                        leScanCallback = null;
                        mHandler.removeCallbacks(stopScanRunnable);
                        callback.onScanFailed(errorCode);
                    }
                });
            }
        };
        // onStart comes before Android's startScan, so a missing permission gives onStart followed
        // by onScanFailed.
        callback.onStart();
        try {
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // A null filter list reports every device; low-latency mode scans most often, at a
            // higher power cost.
            scanner.startScan(null, settings, leScanCallback);
        } catch (SecurityException e) {
            leScanCallback = null;
            callback.onScanFailed(ERROR_NO_PERMISSION);
            return;
        }
        // With the default scanPeriod of 10000 ms, stopScan runs, and onStop fires, ten seconds
        // after the start unless the caller stops earlier.
        mHandler.postDelayed(stopScanRunnable, options.scanPeriod);
    }

    private void onLeScan(BleScanCallback<T> callback, ScanResult result) {
        // Results posted before stopScan can still run after it; this check drops them.
        if (leScanCallback == null || result.getDevice() == null) {
            return;
        }
        String address = result.getDevice().getAddress();
        // With filterScan on, three results from one address give one onLeScan; with it off,
        // three.
        if (options.filterScan && scanned.contains(address)) {
            return;
        }
        scanned.add(address);
        android.bluetooth.le.ScanRecord record = result.getScanRecord();
        // The advertised name is preferred; getDevice asks the system for a name only when it
        // makes a new device object.
        T device = getDevice(address, record != null ? record.getDeviceName() : null, result.getDevice());
        callback.onLeScan(device, result.getRssi(), record != null ? record.getBytes() : null);
    }

    public void stopScan() {
        // Removed even when no scan runs, so a leftover timer cannot end a later scan.
        mHandler.removeCallbacks(stopScanRunnable);
        if (leScanCallback == null) {
            return;
        }
        try {
            if (adapter != null && adapter.getBluetoothLeScanner() != null) {
                adapter.getBluetoothLeScanner().stopScan(leScanCallback);
            }
        } catch (SecurityException e) {
            log("stopScan: " + e);
        }
        leScanCallback = null;
        // onStop is sent only when a running scan stops, whether by timer or by the caller.
        if (scanCallback != null) {
            scanCallback.onStop();
        }
    }

    /**
     * The device object of an address, made on first sight.
     */
    @SuppressWarnings("unchecked")
    private T getDevice(String address, String name, BluetoothDevice bluetoothDevice) {
        // An existing object is reused so state set by connect stays on the instance callers hold;
        // a null name leaves the stored one unchanged.
        T device = devices.get(address);
        if (device == null) {
            if (name == null && bluetoothDevice != null) {
                try {
                    name = bluetoothDevice.getName();
                } catch (SecurityException e) {
                    name = null;
                }
            }
            device = (T) new BleDevice(address, name);
            devices.put(address, device);
        } else if (name != null) {
            device.setBleName(name);
        }
        return device;
    }

    // ------------------------------------------------------------------ connect

    public void connect(final T device, final BleConnectCallback<T> callback) {
        final String address = device.getBleAddress();
        // The caller's object replaces any stored for this address, so every later state change
        // lands on the instance the caller holds.
        devices.put(address, device);
        connectCallbacks.put(address, callback);
        // Each connect call gets the full connectFailedRetryCount of reconnects.
        retries.put(address, 0);
        // A null or malformed address is refused before any GATT work, with onConnectException and
        // a DISCONNECT onConnectionChanged.
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            reportConnectException(device, ERROR_NOT_FOUND);
            return;
        }
        // CONNECTING marks a pending connect, which onConnectTimeout and the retry branch of
        // onConnectionStateChange both check.
        device.setConnectionState(BleDevice.CONNECTING);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onConnectionChanged(device);
            }
        });
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                onConnectTimeout(device);
            }
        };
        // Posted before connectGatt so a refusal there can cancel it. The timer spans the first
        // attempt and every retry, since connectGatt does not restart it; with the default 10000
        // ms a link not up in ten seconds is closed and reported as a timeout.
        timeouts.put(address, timeout);
        mHandler.postDelayed(timeout, options.connectTimeout);
        connectGatt(device);
    }

    private void connectGatt(T device) {
        String address = device.getBleAddress();
        try {
            BluetoothDevice remote = adapter.getRemoteDevice(address);
            // TRANSPORT_LE forces a BLE link on dual-mode devices; every link reports to the one
            // gattCallback, which tells links apart by address.
            BluetoothGatt gatt = remote.connectGatt(context, options.autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
            if (gatt == null) {
                reportConnectException(device, ERROR_REFUSED);
                return;
            }
            // On a retry the failed link was already removed, so the entry names the newest link.
            gatts.put(address, gatt);
        } catch (SecurityException e) {
            reportConnectException(device, ERROR_NO_PERMISSION);
        }
    }

    private void onConnectTimeout(final T device) {
        String address = device.getBleAddress();
        timeouts.remove(address);
        // A link that connected, failed or was cancelled meanwhile leaves the timer nothing to do;
        // it runs on the main thread, so hooks below are called directly.
        if (!device.isConnectting()) {
            return;
        }
        // Closing first removes the gatts entry, so a disconnect event Android sends later for
        // this link is ignored.
        closeGatt(address);
        device.setConnectionState(BleDevice.DISCONNECT);
        BleConnectCallback<T> callback = connectCallbacks.get(address);
        if (callback != null) {
            callback.onConnectTimeOut(device);
            callback.onConnectionChanged(device);
        }
    }

    /**
     * Ends a connect attempt as failed: stops the timer, closes the link, unlists the device,
     * marks it DISCONNECT and posts onConnectException then onConnectionChanged. errorCode is one
     * of this class's negative codes or an Android GATT status.
     */
    private void reportConnectException(final T device, final int errorCode) {
        final String address = device.getBleAddress();
        cancelTimeout(address);
        closeGatt(address);
        connectedDevices.remove(device);
        device.setConnectionState(BleDevice.DISCONNECT);
        final BleConnectCallback<T> callback = connectCallbacks.get(address);
        if (callback == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onConnectException(device, errorCode);
                callback.onConnectionChanged(device);
            }
        });
    }

    /**
     * Only asks Android to drop the link; gatts, state and the callback change when
     * onConnectionStateChange reports STATE_DISCONNECTED. An address with no link gets no
     * callback.
     */
    public void disconnect(T device) {
        String address = device.getBleAddress();
        BluetoothGatt gatt = gatts.get(address);
        if (gatt == null) {
            return;
        }
        try {
            gatt.disconnect();
        } catch (SecurityException e) {
            log("disconnect: " + e);
        }
    }

    /**
     * Unlike disconnect, closes the link at once and reports onConnectCancel and DISCONNECT
     * without waiting for Android, so a later disconnect event of that link is ignored.
     */
    public void cancelConnectting(final T device) {
        final String address = device.getBleAddress();
        cancelTimeout(address);
        closeGatt(address);
        device.setConnectionState(BleDevice.DISCONNECT);
        final BleConnectCallback<T> callback = connectCallbacks.get(address);
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectCancel(device);
                    callback.onConnectionChanged(device);
                }
            });
        }
    }

    /**
     * Returns the live synchronized list itself; iterating it needs a synchronized block on the
     * list, as Collections.synchronizedList requires.
     */
    public List<T> getConnetedDevices() {
        return connectedDevices;
    }

    private void cancelTimeout(String address) {
        Runnable timeout = timeouts.remove(address);
        if (timeout != null) {
            mHandler.removeCallbacks(timeout);
        }
    }

    /**
     * Removing the entry before closing is how onConnectionStateChange recognizes a late event of
     * this link; close releases Android's client slot, which disconnect alone does not.
     */
    private void closeGatt(String address) {
        BluetoothGatt gatt = gatts.remove(address);
        if (gatt == null) {
            return;
        }
        try {
            gatt.disconnect();
            gatt.close();
        } catch (SecurityException e) {
            log("close: " + e);
        }
    }

    // ------------------------------------------------------------------ notify, write, MTU

    /**
     * Turns notifications of the characteristic on or off; callback becomes the device's only
     * notify callback.
     */
    public void enableNotifyByUuid(T device, boolean enable, UUID serviceUuid, UUID characteristicUuid, BleNotiftCallback<T> callback) {
        // A null device or a missing link ends in onNotifyCanceled, passing null when device is
        // null.
        String address = device == null ? null : device.getBleAddress();
        BluetoothGatt gatt = address == null ? null : gatts.get(address);
        if (gatt == null || !device.isConnected()) {
            callback.onNotifyCanceled(device);
            return;
        }
        // Stored before the descriptor lookup, so even a request refused below replaces the
        // earlier notify callback.
        notifyCallbacks.put(address, callback);
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, serviceUuid, characteristicUuid);
        // Notifications are switched through the characteristic's CCCD; one without it is reported
        // canceled.
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CCCD_UUID);
        if (descriptor == null) {
            callback.onNotifyCanceled(device);
            return;
        }
        byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        // Set before the write because the reply arrives on Android's thread, possibly before
        // writeDescriptor returns.
        notifyRequests.put(address, enable);
        boolean started;
        try {
            // setCharacteristicNotification only makes Android pass changes on locally; the CCCD
            // write is what tells the device to send them.
            started = gatt.setCharacteristicNotification(characteristic, enable);
            if (started) {
                // From Android 13 writeDescriptor takes the value and returns a status code;
                // before that the value is set on the descriptor and a boolean comes back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    started = gatt.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS;
                } else {
                    descriptor.setValue(value);
                    started = gatt.writeDescriptor(descriptor);
                }
            }
        } catch (SecurityException e) {
            started = false;
        }
        // A refusal, for example while another GATT operation runs, drops the pending flag so no
        // later onDescriptorWrite reports it.
        if (!started) {
            notifyRequests.remove(address);
            log("enableNotify refused: " + characteristicUuid);
            callback.onNotifyCanceled(device);
        }
    }

    /**
     * Returns true only when Android accepted the write; the outcome then comes through
     * onCharacteristicWrite. The callback is stored per address, so a second write before the
     * first answers takes over its report.
     */
    public boolean writeByUuid(T device, byte[] data, UUID serviceUuid, UUID characteristicUuid, BleWriteCallback<T> callback) {
        String address = device == null ? null : device.getBleAddress();
        BluetoothGatt gatt = address == null ? null : gatts.get(address);
        if (gatt == null || !device.isConnected()) {
            callback.onWiteFailed(device, ERROR_NOT_CONNECTED);
            return false;
        }
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            callback.onWiteFailed(device, ERROR_NOT_FOUND);
            return false;
        }
        writeCallbacks.put(address, callback);
        int result;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // WRITE_TYPE_DEFAULT asks for a write with response, so onCharacteristicWrite
                // carries the device's answer.
                result = gatt.writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            } else {
                characteristic.setValue(data);
                // Before Android 13 only a boolean comes back; false is mapped to ERROR_REFUSED so
                // both paths hand the callback a code.
                result = gatt.writeCharacteristic(characteristic) ? BluetoothStatusCodes.SUCCESS : ERROR_REFUSED;
            }
        } catch (SecurityException e) {
            result = ERROR_NO_PERMISSION;
        }
        // From Android 13 a non-success result is Android's own status code, passed on unchanged.
        if (result != BluetoothStatusCodes.SUCCESS) {
            writeCallbacks.remove(address);
            log("write refused: " + result);
            callback.onWiteFailed(device, result);
            return false;
        }
        return true;
    }

    /**
     * Keyed by address, not device; an address never seen gives a null device to the callback. A
     * refusal reports the requested mtu with GATT_FAILURE, otherwise onMtuChanged later gives the
     * negotiated size.
     */
    public boolean setMTU(String address, int mtu, BleMtuCallback<T> callback) {
        BluetoothGatt gatt = address == null ? null : gatts.get(address);
        T device = address == null ? null : devices.get(address);
        if (gatt == null) {
            callback.onMtuChanged(device, mtu, BluetoothGatt.GATT_FAILURE);
            return false;
        }
        mtuCallbacks.put(address, callback);
        boolean started;
        try {
            started = gatt.requestMtu(mtu);
        } catch (SecurityException e) {
            started = false;
        }
        if (!started) {
            mtuCallbacks.remove(address);
            callback.onMtuChanged(device, mtu, BluetoothGatt.GATT_FAILURE);
        }
        return started;
    }

    /**
     * Null when the service is not among those discovered, for example before
     * onServicesDiscovered; writes report that as ERROR_NOT_FOUND, notify requests as canceled.
     */
    private BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    // ------------------------------------------------------------------ Android's GATT events

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Handles every link on Android's thread; a device unknown to devices, as after init, is
        // ignored. Only three cases act: connected with success, disconnected with success, and
        // any failure status.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            final String address = gatt.getDevice().getAddress();
            final T device = devices.get(address);
            final BleConnectCallback<T> callback = connectCallbacks.get(address);
            log("onConnectionStateChange " + address + " status " + status + " state " + newState);
            if (device == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                // The link is up: the timer stops, the device is marked CONNECTED and listed, then
                // discovery starts; onReady comes later from onServicesDiscovered.
                cancelTimeout(address);
                gatts.put(address, gatt);
                device.setConnectionState(BleDevice.CONNECTED);
                if (!connectedDevices.contains(device)) {
                    connectedDevices.add(device);
                }
                if (callback != null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConnectionChanged(device);
                        }
                    });
                }
                try {
                    // A refused discovery is only logged, so that link never reaches onReady.
                    if (!gatt.discoverServices()) {
                        log("discoverServices refused");
                    }
                } catch (SecurityException e) {
                    reportConnectException(device, ERROR_NO_PERMISSION);
                }
            } else if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_DISCONNECTED) {
                // Closed in every case; if gatts no longer holds this link, the cancel or timeout
                // path already reported the device and nothing more is sent.
                gatt.close();
                if (gatts.get(address) != gatt) {
                    // a link this core already closed (cancel, timeout)
                    return;
                }
                gatts.remove(address);
                connectedDevices.remove(device);
                device.setConnectionState(BleDevice.DISCONNECT);
                if (callback != null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConnectionChanged(device);
                        }
                    });
                }
            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                // A failure ends this link. While the device is still connecting it is reopened up
                // to connectFailedRetryCount times: with a count of 2 the third failure goes to
                // reportConnectException with Android's status as the code. A failure after
                // connecting is reported at once.
                gatts.remove(address);
                gatt.close();
                int retry = retries.containsKey(address) ? retries.get(address) : 0;
                if (device.isConnectting() && retry < options.connectFailedRetryCount) {
                    retries.put(address, retry + 1);
                    connectGatt(device);
                } else {
                    reportConnectException(device, status);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Runs on Android's thread, not posted to the main thread; onServicesDiscovered then
            // onReady follow only on success with both device and callback known.
            String address = gatt.getDevice().getAddress();
            T device = devices.get(address);
            BleConnectCallback<T> callback = connectCallbacks.get(address);
            if (device == null || callback == null || status != BluetoothGatt.GATT_SUCCESS) {
                log("onServicesDiscovered status " + status);
                return;
            }
            callback.onServicesDiscovered(device, gatt.getServices());
            callback.onReady(device);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only CCCD writes matter; taking the pending flag out gives one report per request.
            // An accepted enable gives onNotifySuccess, while a failed write or any disable
            // request gives onNotifyCanceled.
            String address = gatt.getDevice().getAddress();
            if (!CCCD_UUID.equals(descriptor.getUuid())) {
                return;
            }
            Boolean enable = notifyRequests.remove(address);
            BleNotiftCallback<T> callback = notifyCallbacks.get(address);
            T device = devices.get(address);
            if (enable == null || callback == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && enable) {
                callback.onNotifySuccess(device);
            } else {
                callback.onNotifyCanceled(device);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Delivered at once, so the callback reads this reply's value.
            String address = gatt.getDevice().getAddress();
            BleNotiftCallback<T> callback = notifyCallbacks.get(address);
            if (callback != null) {
                callback.onChanged(devices.get(address), characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Taking the callback out gives one report per accepted write; a reply with no stored
            // callback is dropped.
            String address = gatt.getDevice().getAddress();
            BleWriteCallback<T> callback = writeCallbacks.remove(address);
            if (callback == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onWriteSuccess(devices.get(address), characteristic);
            } else {
                callback.onWiteFailed(devices.get(address), status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Taken out like a write callback; mtu is the size settled with the device, which can
            // differ from the one requested.
            String address = gatt.getDevice().getAddress();
            BleMtuCallback<T> callback = mtuCallbacks.remove(address);
            if (callback != null) {
                callback.onMtuChanged(devices.get(address), mtu, status);
            }
        }
    };

    private void runOnMain(Runnable runnable) {
        // On the main thread the hook runs before this returns, so connect called there delivers
        // CONNECTING at once; from other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    private static void log(String msg) {
        // Writes only after setLogBleEnable(true), under logTAG.
        if (options.logBleEnable) {
            Log.d(options.logTAG, msg);
        }
    }

    /**
     * Settings of the core, set once by the application.
     */
    public static class Options {
        boolean logBleEnable = false;
        String logTAG = TAG;
        /**
         * Passed to connectGatt: false tries one direct connection, true waits for the device to
         * come into range.
         */
        boolean autoConnect = false;
        boolean filterScan = false;
        /**
         * Reconnects allowed after failed attempts of one connect call; 0 reports the first
         * failure.
         */
        int connectFailedRetryCount = 0;
        /**
         * Milliseconds for all attempts of one connect call together.
         */
        long connectTimeout = 10 * 1000L;
        /**
         * Milliseconds a scan runs before it stops by itself.
         */
        long scanPeriod = 10 * 1000L;

        public Options setLogBleEnable(boolean logBleEnable) {
            this.logBleEnable = logBleEnable;
            return this;
        }

        // Failures go to the callbacks; nothing is thrown.
        public Options setThrowBleException(boolean throwBleException) {
            return this;
        }

        public Options setLogTAG(String logTAG) {
            this.logTAG = logTAG;
            return this;
        }

        public Options setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public Options setFilterScan(boolean filterScan) {
            this.filterScan = filterScan;
            return this;
        }

        public Options setConnectFailedRetryCount(int connectFailedRetryCount) {
            this.connectFailedRetryCount = connectFailedRetryCount;
            return this;
        }

        public Options setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Options setScanPeriod(long scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        // Every operation names its service and characteristic, so the defaults are not kept.
        public Options setUuidService(UUID uuidService) {
            return this;
        }

        public Options setUuidWriteCha(UUID uuidWriteCha) {
            return this;
        }

        /**
         * Must run before any scan or connect, since init supplies the context and adapter;
         * calling it again returns the same core and forgets its earlier links.
         */
        public Ble<BleDevice> create(Context context) {
            Ble<BleDevice> ble = Ble.getInstance();
            ble.init(context);
            return ble;
        }
    }
}
