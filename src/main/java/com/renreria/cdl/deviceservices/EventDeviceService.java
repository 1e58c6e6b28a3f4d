package com.renreria.cdl.deviceservices;

import com.renreria.cdl.callbacks.EventCallback;

/**
 * Tells a subscriber the device's events and the user actions it expects.
 */
public interface EventDeviceService extends InkDeviceService
{
    void subscribe(EventCallback eventCallback);

    void unsubscribe();
}
