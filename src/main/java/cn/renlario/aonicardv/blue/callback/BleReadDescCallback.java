/*
 * Listener for a descriptor read on device T; both outcome hooks are optional and empty by
 * default.
 */
package cn.renlario.aonicardv.blue.callback;

import android.bluetooth.BluetoothGattDescriptor;

public abstract class BleReadDescCallback<T> {

    public void onReadDescSuccess(T device, BluetoothGattDescriptor characteristic) {

    }

    public void onReadDescFailed(T device, int failedReason) {

    }

}
