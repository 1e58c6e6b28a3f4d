package com.renreria.cdl.enums;

/**
 * Events an ink device reports to the event service's subscriber.
 */
public enum InkDeviceEvent
{
    BATTERY_LEVEL_EVENT,
    IS_CHARGING_EVENT,
    BUTTON_PRESSED_EVENT,
    BARCODE_SCAN_RECORD,
    CONNECTION_CONFIRMATION_TIMEOUT
}
