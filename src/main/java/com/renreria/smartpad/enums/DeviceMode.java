package com.renreria.smartpad.enums;

/**
 * Operational mode of a smart pad. On the wire (get mode, switch mode) the mode is one byte:
 * 0 REALTIME, 1 FILETRANSFER, 2 READY.
 */
public enum DeviceMode {
    REALTIME,
    FILETRANSFER,
    READY
}
