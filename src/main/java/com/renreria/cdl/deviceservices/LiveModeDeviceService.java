/*
 * Declares live stroke streaming: enable registers a callback for the start, update and end of
 * each stroke. Enable can also throw InvalidLicenseException, and both enable and disable throw
 * InvalidOperationException when the device's mode forbids them.
 */
package com.renreria.cdl.deviceservices;

import android.graphics.Matrix;

import com.renreria.bootstrap.lib.InvalidLicenseException;
import com.renreria.cdl.callbacks.LiveModeCallback;
import com.renreria.cdl.exceptions.InvalidOperationException;

/**
 * Streams the strokes drawn on the device while they are drawn.
 */
public interface LiveModeDeviceService extends InkDeviceService
{
    void enable(LiveModeCallback callback) throws InvalidOperationException, InvalidLicenseException;

    void disable() throws InvalidOperationException;

    boolean isEnabled();

    Matrix getTransformationMatrix();

    void setTransformationMatrix(Matrix matrix);
}
