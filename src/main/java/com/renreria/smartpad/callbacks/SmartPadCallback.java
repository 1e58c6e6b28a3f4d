package com.renreria.smartpad.callbacks;

import com.renreria.smartpad.enums.SmartPadError;

/**
 * Base of the SmartPadClient callbacks that can be told a request failed.
 */
public interface SmartPadCallback {
    void onError(SmartPadError smartPadError);
}
