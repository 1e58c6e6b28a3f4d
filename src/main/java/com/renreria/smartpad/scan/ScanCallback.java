package com.renreria.smartpad.scan;

/**
 * Results of a SmartPadScanner scan.
 */
public interface ScanCallback {
    void onScanStarted();

    void onScanError(int errorCode);

    void onDeviceFound(SmartPadInfo smartPadInfo);
}
