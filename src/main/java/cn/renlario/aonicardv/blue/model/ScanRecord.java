package cn.renlario.aonicardv.blue.model;

import android.os.ParcelUuid;

import java.util.List;

/**
 * The parsed advertisement of one scan result.
 */
public class ScanRecord {

    private String deviceName;
    private List<ParcelUuid> serviceUuids;
    private int txPowerLevel;
    private byte[] bytes;

    public static ScanRecord from(android.bluetooth.le.ScanRecord record) {
        if (record == null) {
            return null;
        }
        ScanRecord scanRecord = new ScanRecord();
        scanRecord.deviceName = record.getDeviceName();
        scanRecord.serviceUuids = record.getServiceUuids();
        scanRecord.txPowerLevel = record.getTxPowerLevel();
        scanRecord.bytes = record.getBytes();
        return scanRecord;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public int getTxPowerLevel() {
        return txPowerLevel;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
