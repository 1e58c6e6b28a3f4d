package com.renreria.cdl.callbacks;

import com.renreria.cdlcore.InkDocument;

/**
 * Receives each note downloaded from the device. The return value is handed back to the device
 * client as the answer to the transferred file.
 */
public interface FileTransferCallback
{
    boolean onFileTransfered(InkDocument inkDocument);
}
