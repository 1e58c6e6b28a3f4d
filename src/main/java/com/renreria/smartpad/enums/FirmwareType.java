package com.renreria.smartpad.enums;

/**
 * The two firmwares of a pad; on the wire BLE is 0 and MCU is 1.
 */
public enum FirmwareType {
    BLE,
    MCU
}
