/*
 * Reports the outcome of a mode query: the pad's current DeviceMode, or a SmartPadError.
 */
package com.renreria.smartpad.FwImpl.callbacks;

import com.renreria.smartpad.enums.DeviceMode;
import com.renreria.smartpad.enums.SmartPadError;

/**
 * Result of a get-mode request.
 */
public interface GetDeviceModeCallback {
    void onSuccess(DeviceMode mode);

    void onError(SmartPadError error);
}
