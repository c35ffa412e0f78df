/*
 * Scan listener over device type T. onLeScan is the only required method and receives the raw
 * record bytes; the start, parsed-data, stop and failure hooks are optional no-ops.
 */
package cn.renlario.aonicardv.blue.callback;

import cn.renlario.aonicardv.blue.model.ScanRecord;

public abstract class BleScanCallback<T> {
    public void onStart() {

    }

    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);

    public void onParsedData(T device, ScanRecord scanRecord) {

    }

    public void onStop() {

    }

    public void onScanFailed(int errorCode) {

    }
}
