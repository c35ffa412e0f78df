/*
 * Receives a read signal strength for device T; does nothing unless overridden.
 */
package cn.renlario.aonicardv.blue.callback;

public abstract class BleReadRssiCallback<T> {

    public void onReadRssiSuccess(T device, int rssi) {

    }
}
