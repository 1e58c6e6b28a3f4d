/*
 * Reports a firmware version string together with the FirmwareType it belongs to, or a
 * SmartPadError.
 */
package com.renreria.smartpad.FwImpl.callbacks;

import com.renreria.smartpad.enums.FirmwareType;
import com.renreria.smartpad.enums.SmartPadError;

/**
 * Result of a firmware version request.
 */
public interface GetFirmwareVersionCallback {
    void onSuccess(FirmwareType type, String version);

    void onError(SmartPadError error);
}
