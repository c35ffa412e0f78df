/*
 * Listener for a characteristic read on device T; both outcome hooks are optional and empty by
 * default.
 */
package cn.renlario.aonicardv.blue.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleReadCallback<T> {

    public void onReadSuccess(T device, BluetoothGattCharacteristic characteristic) {

    }

    public void onReadFailed(T device, int failedReason) {

    }

}
