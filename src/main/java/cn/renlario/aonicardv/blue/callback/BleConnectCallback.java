/*
 * Base class for connection-event listeners over device type T; only onConnectionChanged is
 * required, and the other hooks are empty, so subclasses override just what they need.
 */
package cn.renlario.aonicardv.blue.callback;

import android.bluetooth.BluetoothGattService;

import java.util.List;

public abstract class BleConnectCallback<T> {
    public abstract void onConnectionChanged(T device);

    public void onConnectCancel(T device){

    }

    public void onConnectTimeOut(T device){

    }

    public void onServicesDiscovered(T device, List<BluetoothGattService> services){

    }

    public void onConnectException(T device, int errorCode){

    }

    public void onReady(T device){

    }

}
