package com.renreria.cdl.callbacks;

import com.renreria.cdl.enums.InkDeviceError;
import com.renreria.cdl.enums.InkDeviceProperty;

/**
 * Told when a property has been written to a device, or why it was not.
 */
public interface SetPropertyCallback
{
    void onPropertySet(InkDeviceProperty property);

    void onError(InkDeviceError error);
}
