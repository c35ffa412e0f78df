package cn.renlario.aonicardv.blue.model;

/**
 * The parsed advertisement of BleScanCallback.onParsedData; no screen reads it, so Ble does not
 * call that hook.
 */
public class ScanRecord {
}
