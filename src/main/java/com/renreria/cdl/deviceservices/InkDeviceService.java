package com.renreria.cdl.deviceservices;

/**
 * A service of an ink device, handed out by InkDevice.getDeviceService.
 */
public interface InkDeviceService
{
}
