/*
 * Notification listener for device T: onChanged must be implemented, while the success and cancel
 * hooks do nothing by default.
 */
package cn.renlario.aonicardv.blue.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleNotiftCallback<T> {

    public void onNotifySuccess(T device) {

    }

    public void onNotifyCanceled(T device) {

    }

    public abstract void onChanged(T device, BluetoothGattCharacteristic characteristic);
}
