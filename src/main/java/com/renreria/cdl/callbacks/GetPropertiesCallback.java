package com.renreria.cdl.callbacks;

import com.renreria.cdl.enums.InkDeviceProperty;

import java.util.TreeMap;

/**
 * Receives the property values read from a device, in InkDeviceProperty order.
 */
public interface GetPropertiesCallback
{
    void onPropertiesRetrieved(TreeMap<InkDeviceProperty, Object> properties);
}
