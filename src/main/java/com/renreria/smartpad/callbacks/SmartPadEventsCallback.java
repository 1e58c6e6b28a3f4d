/*
 * Receives events the pad sends unprompted: battery changes, button presses and barcode scan
 * records.
 */
package com.renreria.smartpad.callbacks;

/**
 * Unsolicited events of the pad.
 */
public interface SmartPadEventsCallback {
    void onBatteryStateEventReceived(int batteryLevel, boolean isCharging);

    void onButtonPressedEventReceived();

    void onBarcodeScanRecord(byte[] data);
}
