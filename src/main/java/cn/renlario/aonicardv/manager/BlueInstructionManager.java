/*
 * Sends hex-string commands to the dashcam over Bluetooth LE and reports replies through
 * InstructionCallback. Each public do method builds a frame with BlueUtils.SplicingInstruction
 * from a BlueCommand tag plus optional argument bytes, then passes it to setInstruction.
 * setInstruction checks the shared static state (bleDevice, serverUuid, characteristicList), which
 * other code must fill in first. It then enables notifications on the notify characteristic and
 * writes the frame only after that succeeds. Every callback call is posted to the main looper.
 */
package cn.renlario.aonicardv.manager;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.renlario.aonicardv.blue.Ble;
import cn.renlario.aonicardv.blue.callback.BleNotiftCallback;
import cn.renlario.aonicardv.blue.callback.BleWriteCallback;
import cn.renlario.aonicardv.blue.model.BleDevice;
import cn.renlario.aonicardv.blue.utils.ByteUtils;
import cn.renlario.aonicardv.util.BlueUtils;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BlueInstructionManager {

    private String TAG = BlueInstructionManager.class.getSimpleName();

    /**
     * Lazily created singleton. Only the first caller's context is stored, and contexts passed on
     * later calls are ignored.
     */
    private static BlueInstructionManager mManager;
    /**
     * Bound to the main looper, so InstructionCallback methods run on the UI thread whichever
     * thread setInstruction runs on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Context context;

    private BlueInstructionManager(Context mContext) {
        this.context = mContext;
    }

    public static BlueInstructionManager getInstance(Context mContext) {
        if (mManager == null) {
            mManager = new BlueInstructionManager(mContext);
        }
        return mManager;
    }



    /**
     * Sends the SD card info tag with no argument bytes, so it sends the same frame as
     * doGetSdCardSpace.
     */
    public void doGetSettingItemValue(InstructionCallback callback) {
        String itruction =  BlueUtils.SplicingInstruction(BlueCommand.SDCARD.SDCARD_ITEM_INFO);
        setInstruction(itruction, callback);
    }


    /**
     * Both values must be exactly four characters. Each is split into two two-character parts, so
     * "0102" and "0304" become "01","02","03","04" after tag "0a". With any other length nothing
     * is sent and the callback is never called, not even onStart.
     */
    public void doSetSettingItemValue(String setFirstValue, String setSecondValue, InstructionCallback callback) {
        if (setFirstValue.length() == 4 && setSecondValue.length() == 4) {
            String itruction = BlueUtils.SplicingInstruction(BlueCommand.SETTINGS.SETTINGS_ITEM_SET_VALUES,setFirstValue.substring(0, 2),setFirstValue.substring(2, 4),setSecondValue.substring(0, 2),setSecondValue.substring(2, 4));
            setInstruction(itruction, callback);
        }
    }

    /**
     * Sends only the format tag "13" through SplicingInstruction. Success or failure arrives as
     * the tag and hex reply in onSuccess.
     */
    public void doFormatTFCard(InstructionCallback callback) {
        String itruction =  BlueUtils.SplicingInstruction(BlueCommand.SDCARD.SDCARD_ITEM_FORMAT_TAG);
        setInstruction(itruction, callback);
    }

    /**
     * Reset-to-defaults tag with no argument bytes, run on the caller's thread.
     */
    public void doDefaultSetting(InstructionCallback callback) {
        String itruction =  BlueUtils.SplicingInstruction(BlueCommand.SETTINGS.SETTINGS_ITEM_ALL_Default);
        setInstruction(itruction, callback);
    }


    public void doGetSdCardSpace(InstructionCallback callback) {
        String itruction =  BlueUtils.SplicingInstruction(BlueCommand.SDCARD.SDCARD_ITEM_INFO);
        setInstruction(itruction, callback);
    }


    /**
     * Requests all recorder parameters, sending the tag with two "00" argument bytes.
     */
    public void doGetAllSettings(InstructionCallback callback) {
        String itruction =  BlueUtils.SplicingInstruction(BlueCommand.SETTINGS.SETTINGS_ITEM_ALL,"00","00");
        setInstruction(itruction, callback);
    }

    /**
     * Sends the same reset tag as doDefaultSetting but with two "00" argument bytes, and runs
     * setInstruction on a new thread.
     */
    public void doGetDefaultSettings(final InstructionCallback onCallback) {

        final String itruction =  BlueUtils.SplicingInstruction(BlueCommand.SETTINGS.SETTINGS_ITEM_ALL_Default,"00","00");
        Log.e(TAG, "doGetSdCardSpace itruction: "+itruction);


        // Moves the Bluetooth calls off the caller's thread. Results still reach the callback on
        // the main thread through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setInstruction(itruction, onCallback);
            }
        }).start();
    }

    /**
     * RTSP tag "0d" with "00" stops streaming. It runs on a new thread like doStartRtsp.
     */
    public void doStopRtsp(final InstructionCallback onCallback) {
        final String itruction =  BlueUtils.SplicingInstruction(BlueCommand.RTSP.RTSP_ITEM,BlueCommand.RTSP.RTSP_ITEM_STOP);
        new Thread(new Runnable() {
            @Override
            public void run() {
                setInstruction(itruction, onCallback);
            }
        }).start();
    }


    /**
     * RTSP tag "0d" with "01" starts streaming.
     */
    public void doStartRtsp(final InstructionCallback onCallback) {
        final String itruction =  BlueUtils.SplicingInstruction(BlueCommand.RTSP.RTSP_ITEM,BlueCommand.RTSP.RTSP_ITEM_START);
        Log.e(TAG, "doStartRtsp itruction: "+itruction);

        new Thread(new Runnable() {
            @Override
            public void run() {
                setInstruction(itruction, onCallback);
            }
        }).start();
    }

    /**
     * onStart is posted before any check, so a call that fails validation still sees onStart
     * followed by onFailed.
     */
    public void setInstruction(final String writeInstruction, final InstructionCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
        LogUtil.d(TAG, "characteristicList.size():" + characteristicList.size());
        LogUtil.d(TAG, "serverUuid:" + serverUuid.size());

        LogUtil.d(TAG, "writeInstruction:" + StringUtils.isEmptyOrNull(writeInstruction));
        LogUtil.d(TAG, "seviceUUID:" + StringUtils.isEmptyOrNull(BlueCommand.seviceUUID));
        LogUtil.d(TAG, "CharacteristicUUID:" + StringUtils.isEmptyOrNull(BlueCommand.CharacteristicUUID));
        LogUtil.d(TAG, "BlueCommand.NotifyUUID:" + StringUtils.isEmptyOrNull(BlueCommand.NotifyUUID));

        LogUtil.d(TAG, "serverUuid:" + !characteristicList.contains(BlueCommand.CharacteristicUUID));
        LogUtil.d(TAG, "111:" + !characteristicList.contains(BlueCommand.CharacteristicUUID));
        LogUtil.d(TAG, "222:" + !characteristicList.contains(BlueCommand.NotifyUUID));
        LogUtil.d(TAG, "333:" + !serverUuid.equals(BlueCommand.seviceUUID));

        // Fails if no service or characteristics have been recorded, the frame is empty, or the
        // recorded lists lack the service, write or notify UUID. List.contains compares whole
        // strings, so the recorded UUIDs must match the lowercase constants exactly.
        if (characteristicList.size() == 0 || serverUuid.size() == 0 || StringUtils.isEmptyOrNull(writeInstruction) || StringUtils.isEmptyOrNull(BlueCommand.seviceUUID)
                ||StringUtils.isEmptyOrNull(BlueCommand.CharacteristicUUID)|| StringUtils.isEmptyOrNull(BlueCommand.NotifyUUID)
                || !characteristicList.contains(BlueCommand.CharacteristicUUID) || !characteristicList.contains(BlueCommand.NotifyUUID) || !serverUuid.contains(BlueCommand.seviceUUID)) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailed("参数填写错误");
                    }
                }
            });
            // Stops before any Bluetooth call, so neither notify nor write is attempted.
            return;
        }
        LogUtil.d(TAG, "writeInstruction:" + writeInstruction);

        // 先开启通知，开启成功后再写入指令
        Ble.getInstance().enableNotifyByUuid(bleDevice, true, UUID.fromString(BlueCommand.seviceUUID),
                UUID.fromString(BlueCommand.NotifyUUID),
                new BleNotiftCallback<BleDevice>() {
                    // Runs for each notification on NotifyUUID while it stays enabled. It turns
                    // the raw bytes into a hex string and reports that string together with its
                    // tag.
                    @Override
                    public void onChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
                        byte[] bValue = characteristic.getValue();
                        LogUtil.d(TAG, "bValue length:" + bValue.length);

                        final String value = ByteUtils.bytes2HexStr(characteristic.getValue());
                        LogUtil.d(TAG, "value:" + value);
                        // BlueUtils.getNotifyName derives the reply's tag from the hex string. An
                        // empty reply or tag is reported as a data error, not as success.
                        final String tag = BlueUtils.getNotifyName(value);
                        LogUtil.d(TAG, "tag:" + tag);
                        if (StringUtils.isEmptyOrNull(value) || StringUtils.isEmptyOrNull(tag)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFailed("返回数据异常");
                                    }
                                }
                            });
                        } else {

                            // Passes both the tag and the full hex reply, so the caller decides
                            // how to parse the payload.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(tag, value);
                                    }
                                }
                            });
                        }
                    }

                    // The write is issued only after notifications are enabled, so the device's
                    // reply can be received by onChanged.
                    @Override
                    public void onNotifySuccess(BleDevice device) {
                        LogUtil.d(TAG, "onNotifySuccess writeData");
                        super.onNotifySuccess(device);
                        writeData(writeInstruction, callback);
                    }

                    // If the notification is cancelled, the frame is never written and the caller
                    // gets onFailed.
                    @Override
                    public void onNotifyCanceled(BleDevice device) {
                        super.onNotifyCanceled(device);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailed("蓝牙开启通知失败");
                                }
                            }
                        });
                    }
                });
    }


    /**
     * Sends the trimmed hex text, converted to bytes by ByteUtils.hexStr2Bytes, to the write
     * characteristic of the shared bleDevice.
     */
    private void writeData(String writeInstruction, final InstructionCallback callback) {

        byte[] value = ByteUtils.hexStr2Bytes(writeInstruction.trim());

        Ble.getInstance().writeByUuid(bleDevice, value,UUID.fromString(BlueCommand.seviceUUID),
                UUID.fromString(BlueCommand.CharacteristicUUID), new BleWriteCallback<BleDevice>() {
                    // A successful write is only logged. The caller's result arrives later through
                    // the notification handled in setInstruction.
                    @Override
                    public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
                        LogUtil.d(TAG, "onWriteSuccess");
                    }

                    // A failed write is reported to the caller as onFailed on the main thread.
                    @Override
                    public void onWiteFailed(BleDevice device, int failType) {
                        super.onWiteFailed(device, failType);
                        LogUtil.d(TAG, "onWiteFailed");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailed("发送指令失败");
                                }
                            }
                        });
                    }
                });
    }

    /**
     * All three methods are called on the main thread. onStart comes first, then onSuccess for
     * each reply notification, or onFailed.
     */
    public interface InstructionCallback {

        void onStart();

        void onSuccess(String tag, String data);

        void onFailed(String failed);
    }

    /**
     * Shared connection state, read by every setInstruction call. bleDevice is the target of
     * notify and write calls. serverUuid and characteristicList hold UUID strings that must
     * include the BlueCommand values.
     */
    public static BleDevice bleDevice;
    public static List<String> serverUuid = new ArrayList<>();
    public static List<String> characteristicList = new ArrayList<>();
}
