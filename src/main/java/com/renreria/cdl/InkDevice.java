/*
 * Declares the contract for an ink device: connect with an application id, then list and fetch its
 * services, read and write its properties, and subscribe to its alerts. The results of connect and
 * of the property calls come back through callbacks, not as return values.
 */
package com.renreria.cdl;

import com.renreria.cdl.callbacks.AlertsCallback;
import com.renreria.cdl.callbacks.ConnectionCallback;
import com.renreria.cdl.callbacks.GetPropertiesCallback;
import com.renreria.cdl.callbacks.SetPropertyCallback;
import com.renreria.cdl.deviceservices.DeviceServiceType;
import com.renreria.cdl.deviceservices.InkDeviceService;
import com.renreria.cdl.enums.InkDeviceProperty;
import com.renreria.cdl.exceptions.DeviceIsBusyException;
import com.renreria.cdl.exceptions.InvalidValueTypeException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * An ink device: connects to the device, reads and writes its properties and hands out the
 * services it offers.
 */
public interface InkDevice
{
    void connect(InkDeviceInfo inkDeviceInfo, byte[] appId, ConnectionCallback callback);

    ArrayList<DeviceServiceType> getAvailableDeviceServices();

    InkDeviceService getDeviceService(DeviceServiceType deviceServiceType);

    /**
     * Throws DeviceIsBusyException while an earlier request is still busy, and delivers the values
     * through the callback.
     */
    void getProperties(List<InkDeviceProperty> properties, GetPropertiesCallback callback) throws DeviceIsBusyException;

    /**
     * A value of the wrong type raises InvalidValueTypeException, and a refused write arrives
     * through the callback as an InkDeviceError.
     */
    void setProperty(InkDeviceProperty property, Object value, SetPropertyCallback callback) throws UnsupportedEncodingException, InvalidValueTypeException, DeviceIsBusyException;

    void subscribe(AlertsCallback alertsCallback);

    void dispose();
}
