package com.renreria.smartpad.FwImpl.callbacks;

import com.renreria.smartpad.enums.SmartPadError;

/**
 * Result of a command that returns no value.
 */
public interface CommandResultCallback {
    void onSuccess();

    void onError(SmartPadError error);
}
