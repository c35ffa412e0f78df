/*
 * Listener for a descriptor write on device T; the success and failure hooks are empty by default.
 */
package cn.renlario.aonicardv.blue.callback;

import android.bluetooth.BluetoothGattDescriptor;

public abstract class BleWriteDescCallback<T> {

    public void onWriteDescSuccess(T device, BluetoothGattDescriptor characteristic) {

    }

    public void onWriteDescFailed(T device, int failedReason) {

    }

}
