package com.renreria.smartpad.FwImpl.callbacks;

import com.renreria.smartpad.enums.SmartPadError;

/**
 * Result of a command that returns a text (device id, serial number, name).
 */
public interface CommandStringResultCallback {
    void onSuccess(String value);

    void onError(SmartPadError error);
}
