package com.renreria.cdl.callbacks;

import com.renreria.cdl.enums.InkDeviceAlert;

/**
 * Receives the alerts a device raises.
 */
public interface AlertsCallback
{
    void onAlert(InkDeviceAlert alert);
}
