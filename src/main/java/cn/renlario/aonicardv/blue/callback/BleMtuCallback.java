package cn.renlario.aonicardv.blue.callback;

import cn.renlario.aonicardv.blue.model.BleDevice;

public abstract class BleMtuCallback<T> {
    /**
     * @param device    device
     * @param mtu       new mtu if success
     * @param status    {@link android.bluetooth.BluetoothGatt#GATT_SUCCESS} if the MTU has been changed successfully
     */
    public void onMtuChanged(BleDevice device, int mtu, int status) {

    }
}
