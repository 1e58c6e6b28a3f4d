package com.renreria.smartpad.callbacks;

import com.renreria.smartpad.enums.PathPointPhase;
import com.renreria.smartpad.enums.PenType;
import com.renreria.smartpad.enums.SmartPadError;

/**
 * Progress of a sync of stored files, and the parsed content of each file. The boolean answers
 * are handed back to the pad: onFileTransferred true lets the pad delete the file, onCRCFailed
 * true asks for the file again.
 */
public interface SmartPadSyncCallback extends SmartPadCallback {
    void onSyncStarted(int filesCount);

    void onSyncInterrupted(SmartPadError smartPadError);

    boolean onCRCFailed();

    void onSyncComplete();

    void onPathDescriptor(long pathId, PenType penType, byte[] penId, boolean newLayer);

    void onPathPoint(int x, int y, int pressure, PathPointPhase pathPointPhase, long timestamp);

    boolean onFileTransferred(int oneBasedIndex, int totalFilesToTransfer, int fileSize, long fileDate);

    void onInvalidFileReceived(int oneBasedIndex, int totalFilesToTransfer, int fileSize, long fileDate);

    void onFileDeleted();
}
