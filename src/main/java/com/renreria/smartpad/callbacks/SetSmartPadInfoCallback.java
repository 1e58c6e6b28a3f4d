/*
 * Confirms each change SmartPadClient makes on the pad, one method per change; failures come
 * through the inherited onError.
 */
package com.renreria.smartpad.callbacks;

import com.renreria.smartpad.enums.DeviceMode;

/**
 * Changes made on the pad by SmartPadClient.
 */
public interface SetSmartPadInfoCallback extends SmartPadCallback {
    void onDeviceNameSet();

    void onDateTimeSet();

    void onAllFilesDeleted();

    void onResetToDefaultsCompleted();

    void onParamSet();

    /**
     * Carries the mode the pad switched to.
     */
    void onModeSwitched(DeviceMode deviceMode);
}
