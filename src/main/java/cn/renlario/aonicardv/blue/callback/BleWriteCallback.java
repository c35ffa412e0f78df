/*
 * Listener for a characteristic write on device T: success must be handled, failure is optional.
 */
package cn.renlario.aonicardv.blue.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleWriteCallback<T> {
    public abstract void onWriteSuccess(T device, BluetoothGattCharacteristic characteristic);

    public void onWiteFailed(T device, int failedReason){

    }

}
