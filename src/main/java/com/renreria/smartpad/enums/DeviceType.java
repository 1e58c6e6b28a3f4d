package com.renreria.smartpad.enums;

/**
 * Smart-pad models, told apart by the manufacturer data of their advertisement (SmartPadScanner).
 */
public enum DeviceType {
    DISCOVERY,
    COLUMBIA_CONSUMER,
    COLUMBIA_CREATIVE,
    VIPER,
    BARBERA
}
