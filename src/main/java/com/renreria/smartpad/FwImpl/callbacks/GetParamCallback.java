/*
 * Reports the value read for one SmartPadParameter, naming that parameter beside it, or a
 * SmartPadError.
 */
package com.renreria.smartpad.FwImpl.callbacks;

import com.renreria.smartpad.enums.SmartPadParameter;
import com.renreria.smartpad.enums.SmartPadError;

/**
 * Result of a get-parameter request.
 */
public interface GetParamCallback {
    void onSuccess(SmartPadParameter param, int value);

    void onError(SmartPadError error);
}
