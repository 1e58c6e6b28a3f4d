/*
 * Reports each device a scan finds, with RSSI and raw advertisement, and the scan's start, end or
 * failure.
 */
package com.renreria.smartpad.scan;

import android.bluetooth.BluetoothDevice;

/**
 * Raw results of a BleDeviceScanner.
 */
public interface BleDeviceScannerCallback {
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanStarted();

    void onScanFinished();

    void onScanFailed(int errorCode);
}
