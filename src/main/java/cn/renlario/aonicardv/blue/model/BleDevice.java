/*
 * Holds one Bluetooth LE device's address, name and connection state as a Parcelable, so it can be
 * passed in an Intent or Bundle. writeToParcel and the Parcel constructor must handle the same
 * three fields in the same order.
 */
package cn.renlario.aonicardv.blue.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One BLE device: address, name and connection state (the state travels in the parcel).
 */
public class BleDevice implements Parcelable {

    /**
     * These are the connection states kept in connectionState. The three is-methods compare
     * against these values, so any other int makes all three return false.
     */
    public static final int DISCONNECT = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private String bleAddress;
    private String bleName;
    private int connectionState = DISCONNECT;

    public BleDevice(String bleAddress, String bleName) {
        this.bleAddress = bleAddress;
        this.bleName = bleName;
    }

    /**
     * Reads address, name and state in exactly the order writeToParcel writes them; reordering
     * either side swaps the name and the address.
     */
    protected BleDevice(Parcel in) {
        bleAddress = in.readString();
        bleName = in.readString();
        connectionState = in.readInt();
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public boolean isConnected() {
        return connectionState == CONNECTED;
    }

    public boolean isConnectting() {
        return connectionState == CONNECTING;
    }

    public boolean isDisconnected() {
        return connectionState == DISCONNECT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bleAddress);
        dest.writeString(bleName);
        dest.writeInt(connectionState);
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR to rebuild single devices and
     * arrays of them.
     */
    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
