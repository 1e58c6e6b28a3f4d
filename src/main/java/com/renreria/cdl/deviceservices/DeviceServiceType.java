package com.renreria.cdl.deviceservices;

/**
 * The services an ink device can offer.
 */
public enum DeviceServiceType
{
    FILE_TRANSFER_DEVICE_SERVICE,
    LIVE_MODE_DEVICE_SERVICE,
    EVENT_DEVICE_SERVICE
}
