/*
 * Receives each value SmartPadClient reads from the pad, with one method per kind of value; failed
 * reads arrive through the inherited onError.
 */
package com.renreria.smartpad.callbacks;

import com.renreria.smartpad.enums.DeviceMode;
import com.renreria.smartpad.enums.FirmwareType;
import com.renreria.smartpad.enums.SmartPadParameter;

import java.util.TreeMap;

/**
 * Values read from the pad by SmartPadClient.
 */
public interface GetSmartPadInfoCallback extends SmartPadCallback {
    void onDeviceNameReceived(String deviceName);

    void onDeviceIdReceived(String deviceId);

    void onElectronicSerialNumberReceived(String esn);

    void onFirmwareVersionReceived(FirmwareType firmwareType, String version);

    /**
     * percentage is the battery level, reported with the charging flag.
     */
    void onBatteryStatusReceived(int percentage, boolean isCharging);

    void onDateTimeReceived(long dateTime);

    void onParamValueReceived(SmartPadParameter parameter, int paramValue);

    /**
     * Keys are parameter ids and values are their current values, and as a TreeMap they are
     * ordered by ascending id.
     */
    void onSupportedParamsReceived(TreeMap<Short, Integer> params);

    void onDeviceModeReceived(DeviceMode deviceMode);

    void onNoteSizeReceived(int noteWidth, int noteHeight);
}
