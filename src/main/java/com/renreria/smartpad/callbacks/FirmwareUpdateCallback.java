package com.renreria.smartpad.callbacks;

import com.renreria.smartpad.enums.FwUpdateState;

/**
 * Progress and result of SmartPadClient.updateFirmware. The percentage is that of the image
 * sent so far, in the UPLOADING_FIRMWARE state; 0 in the other states.
 */
public interface FirmwareUpdateCallback extends SmartPadCallback {
    void onProgress(FwUpdateState state, int percentage);

    void onUpdateCompleted();
}
