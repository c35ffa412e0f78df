/*
 * Single-method listener told whether Bluetooth is now on or off.
 */
package cn.renlario.aonicardv.blue.callback;

public interface BleStatusCallback {

    void onBluetoothStatusChanged(boolean isOn);
}
