package com.renreria.cdl.callbacks;

/**
 * Told when a device is connected, authorized and ready for requests.
 */
public interface ConnectionCallback
{
    void onConnected();
}
