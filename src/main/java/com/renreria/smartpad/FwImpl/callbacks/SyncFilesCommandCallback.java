package com.renreria.smartpad.FwImpl.callbacks;

import com.renreria.smartpad.enums.SmartPadError;

/**
 * Steps of a sync chain, as the firmware implementations pass them on.
 */
public interface SyncFilesCommandCallback {
    void onSyncStarted(int filesCount);

    void onFileTransferred(byte[] data, int fileIndex, int filesCount, int fileSize, long fileDateTime);

    void onCRCFailed();

    void onFileDeleted();

    void onSyncComplete();

    void onSyncInterrupted(SmartPadError error);

    void onError(SmartPadError error);
}
