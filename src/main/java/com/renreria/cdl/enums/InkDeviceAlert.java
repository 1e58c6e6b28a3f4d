package com.renreria.cdl.enums;

/**
 * Alerts an ink device raises.
 */
public enum InkDeviceAlert
{
    DEVICE_TRYING_TO_CONNECT_TO_ANOTHER_APPLICATION
}
