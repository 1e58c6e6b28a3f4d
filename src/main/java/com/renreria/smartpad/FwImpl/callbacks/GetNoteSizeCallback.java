package com.renreria.smartpad.FwImpl.callbacks;

import com.renreria.smartpad.enums.SmartPadError;

/**
 * Result of a note size request.
 */
public interface GetNoteSizeCallback {
    void onSuccess(int width, int height);

    void onError(SmartPadError error);
}
