/*
 * Declares the download of stored notes: enable registers a callback that gets each ink document,
 * and disable stops it. Both throw InvalidOperationException when the device's mode does not allow
 * them.
 */
package com.renreria.cdl.deviceservices;

import android.graphics.Matrix;

import com.renreria.cdl.callbacks.FileTransferCallback;
import com.renreria.cdl.exceptions.InvalidOperationException;

/**
 * Downloads the notes stored on the device as ink documents.
 */
public interface FileTransferDeviceService extends InkDeviceService
{
    void enable(FileTransferCallback callback) throws InvalidOperationException;

    void disable() throws InvalidOperationException;

    boolean isEnabled();

    Matrix getTransformationMatrix();

    void setTransformationMatrix(Matrix matrix);
}
