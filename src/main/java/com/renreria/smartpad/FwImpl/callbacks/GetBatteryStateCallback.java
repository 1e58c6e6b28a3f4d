package com.renreria.smartpad.FwImpl.callbacks;

import com.renreria.smartpad.enums.SmartPadError;

/**
 * Result of a battery state request.
 */
public interface GetBatteryStateCallback {
    void onSuccess(int batteryLevel, boolean isCharging);

    void onError(SmartPadError error);
}
