package com.renreria.smartpad.enums;

/**
 * Steps of a firmware update, in the order UpdateFirmwareCommandChain reports them.
 */
public enum FwUpdateState {
    REQUESTING_FIRMWARE_UPDATE,
    STARTING_UPLOAD,
    UPLOADING_FIRMWARE,
    FINISHING_UPLOAD
}
