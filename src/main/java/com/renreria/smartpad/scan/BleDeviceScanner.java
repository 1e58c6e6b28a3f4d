package com.renreria.smartpad.scan;

/**
 * A platform LE scanner.
 */
public interface BleDeviceScanner {
    /**
     * @return true if the scan started
     */
    boolean startScan();

    /**
     * @return true if a scanner was there to stop
     */
    boolean stopScan();
}
