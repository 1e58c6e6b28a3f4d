package com.renreria.smartpad.FwImpl.callbacks;

import com.renreria.smartpad.enums.SmartPadError;

/**
 * Result of a date/time request, in milliseconds since 1970.
 */
public interface GetDateTimeCallback {
    void onSuccess(long timestamp);

    void onError(SmartPadError error);
}
