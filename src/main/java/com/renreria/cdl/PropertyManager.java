/*
 * Serves reads and writes of ink-device properties by turning each into a request on a
 * SmartPadClient and passing the answer to a Callback. getProperty and setProperty first save the
 * client's current get and set callbacks. They then install this class's own
 * getSmartPadInfoCallback or setSmartPadInfoCallback, record the property in requestedProperty,
 * and issue the matching client call. The reply arrives on the installed callback and is reported
 * under requestedProperty. Requests the class refuses itself, such as writes to read-only
 * properties or reads that level-1 firmware lacks, go through reportError without reaching the
 * pad. Only one request is tracked at a time, so a new call made before the previous reply arrives
 * makes that reply report under the new property.
 */
package com.renreria.cdl;

import com.renreria.cdl.enums.InkDeviceError;
import com.renreria.cdl.enums.InkDeviceProperty;
import com.renreria.cdl.exceptions.InvalidValueTypeException;
import com.renreria.smartpad.SmartPadClient;
import com.renreria.smartpad.callbacks.GetSmartPadInfoCallback;
import com.renreria.smartpad.callbacks.SetSmartPadInfoCallback;
import com.renreria.smartpad.enums.DeviceMode;
import com.renreria.smartpad.enums.FirmwareType;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.enums.SmartPadParameter;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

class PropertyManager
{
    /**
     * Receives every result and error and is used without a null check, so it must be set through
     * the two-argument constructor or setCallback before any request whose outcome gets reported.
     */
    private Callback callback;
    private SmartPadClient client;

    void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    /**
     * Outer listener: reads end in onPropertyValueReceived, writes in onPropertySet, and failures
     * of either in onError, with the client's SmartPadError already mapped to an InkDeviceError.
     */
    interface Callback
    {
        void onPropertyValueReceived(InkDeviceProperty property, Object value);

        void onPropertySet(InkDeviceProperty property);

        void onError(InkDeviceError error);
    }

    interface GetPropertyCallback
    {
        void onPropertyReceived(InkDeviceProperty property, Object value);

        void onError(InkDeviceError error);
    }

    /**
     * These hold the client's callbacks from the start of the latest getProperty or setProperty
     * call; getProperty keeps the saved get callback while its own is still installed. Only
     * reportError puts them back.
     */
    private GetSmartPadInfoCallback originalGetCallback;
    private SetSmartPadInfoCallback originalSetCallback;
    /**
     * Property of the latest getProperty or setProperty call. Every reply handler reports under
     * this value rather than under what the client says it answered; onParamValueReceived, for
     * one, ignores its parameter argument.
     */
    private InkDeviceProperty requestedProperty;


    /**
     * Leaves callback null until setCallback is called.
     */
    PropertyManager(SmartPadClient client)
    {
        this.client = client;
    }

    PropertyManager(SmartPadClient client, Callback callback)
    {
        this.client = client;
        this.callback = callback;
    }

    /**
     * The value is not returned here. It comes later through Callback.onPropertyValueReceived, or
     * an InkDeviceError comes through Callback.onError, which happens before this method returns
     * when the request is refused locally.
     */
    void getProperty(InkDeviceProperty property)
    {
        // Saving is skipped when this class's own callback is already installed, as after an
        // earlier getProperty whose successful reply restored nothing; saving it would make
        // reportError reinstall it instead of the client's previous callback. For example, with
        // the client on X, the first call saves X and the second sees getSmartPadInfoCallback and
        // keeps X.
        if (client.getDeviceInfoCallback() != getSmartPadInfoCallback)
        {
            originalGetCallback = client.getDeviceInfoCallback();
        }
        // The set slot is saved even though getProperty leaves it unchanged, because reportError
        // restores both slots from these fields.
        originalSetCallback = client.getSetDeviceInfoCallback();

        // Successful replies leave this callback installed; nothing in this class removes it after
        // a value arrives.
        client.setGetDeviceInfoCallback(getSmartPadInfoCallback);

        // Set before the client call, so an answer delivered during that call is already reported
        // under this property.
        requestedProperty = property;
        switch (property)
        {
            // BATTERY_LEVEL and IS_CHARGING share one battery request; onBatteryStatusReceived
            // returns either the percentage or the charging flag, depending on requestedProperty.
            case BATTERY_LEVEL:
                client.getBatteryState();
                break;
            case IS_CHARGING:
                client.getBatteryState();
                break;
            case DATE_TIME:
                client.getDateTime();
                break;
            case DEVICE_ID:
                client.getDeviceID();
                break;
            case DEVICE_NAME:
                client.getDeviceName();
                break;
            case ELECTRONIC_SERIAL_NUMBER:
                // Firmware compliance level 1 is answered locally through callback.onError, with
                // no request sent.
                if (client.getFirmwareComplianceLevel() == SmartPadClient.FIRMWARE_0_0_1)
                {
                    reportError(InkDeviceError.UNSUPPORTED_PROPERTY);
                } else
                {
                    client.getESN();
                }
                break;
            // Same level-1 gate as the serial number, answered locally with UNSUPPORTED_PROPERTY.
            case CURRENT_OPERATIONAL_STATE:
                if (client.getFirmwareComplianceLevel() == SmartPadClient.FIRMWARE_0_0_1)
                {
                    reportError(InkDeviceError.UNSUPPORTED_PROPERTY);
                } else
                {
                    client.getDeviceState();
                }
                break;
            // Each parameter-backed property maps to the SmartPadParameter of the same name and
            // passes through getParam's firmware check.
            case CONNECTION_INTERVAL:
                getParam(SmartPadParameter.CONNECTION_INTERVAL);
                break;
            case DATA_SESSION_ACCEPT_DURATION:
                getParam(SmartPadParameter.DATA_SESSION_ACCEPT_DURATION);
                break;
            // The note size comes from getNoteSize, which level 1 answers without asking the pad;
            // onNoteSizeReceived picks the requested dimension.
            case NOTE_WIDTH:
                client.getNoteSize();
                break;
            case NOTE_HEIGHT:
                client.getNoteSize();
                break;
            case BATTERY_LEVEL_REPORT_CHANGE:
                getParam(SmartPadParameter.BATTERY_LEVEL_REPORT_CHANGE);
                break;
            case FILE_TRANSFER_SERVICE_REPORTING_TYPE:
                getParam(SmartPadParameter.FILE_TRANSFER_SERVICE_REPORTING_TYPE);
                break;
            case REAL_TIME_SERVICE_REPORTING_TYPE:
                getParam(SmartPadParameter.REAL_TIME_SERVICE_REPORTING_TYPE);
                break;
            case USER_CONFIRMATION_TIMEOUT:
                getParam(SmartPadParameter.USER_CONFIRMATION_TIMEOUT);
                break;
            case USER_CONFIRMATION_START_ACK_DURATION:
                getParam(SmartPadParameter.USER_CONFIRMATION_START_ACK_DURATION);
                break;
            case REPORT_DATA_SESSION_EVENTS:
                getParam(SmartPadParameter.REPORT_DATA_SESSION_EVENTS);
                break;
            case SMARTPAD_FW_PROTOCOL_LEVEL:
                getParam(SmartPadParameter.SMARTPAD_FW_PROTOCOL_LEVEL);
                break;
            case PEN_DETECTED_NOTIFICATION_FLAG:
                getParam(SmartPadParameter.PEN_DETECTED_NOTIFICATION_FLAG);
                break;
            case PEN_DETECTED_INDICATION_LED_MODE:
                getParam(SmartPadParameter.PEN_DETECTED_INDICATION_LED_MODE);
                break;
            case PEN_DETECTED_INDICATION_SOUND_EFFECT:
                getParam(SmartPadParameter.PEN_DETECTED_INDICATION_SOUND_EFFECT);
                break;
            case PEN_DETECTED_INDICATION_SOUND_VOL:
                getParam(SmartPadParameter.PEN_DETECTED_INDICATION_SOUND_VOL);
                break;
            case POINTS_RATE:
                getParam(SmartPadParameter.POINTS_RATE);
                break;
            case POINT_SIZE:
                getParam(SmartPadParameter.POINT_SIZE);
                break;
            // Any property without a case here is refused locally through reportError, which also
            // restores the callbacks saved at the top of this method.
            default:
                reportError(InkDeviceError.UNSUPPORTED_PROPERTY);
        }
    }

    /**
     * Success comes back as Callback.onPropertySet; failure comes back as onError or as an
     * exception thrown here. Values must be boxed in the exact type each property expects: Long
     * for DATE_TIME, String for DEVICE_NAME and Integer for parameter properties. Any other type
     * throws InvalidValueTypeException.
     */
    public void setProperty(InkDeviceProperty property, Object value) throws UnsupportedEncodingException, InvalidValueTypeException
    {

        // Unlike getProperty, this saves the get slot without checking it, so if an earlier
        // getProperty left getSmartPadInfoCallback installed, that is what reportError later
        // restores.
        originalGetCallback = client.getDeviceInfoCallback();
        originalSetCallback = client.getSetDeviceInfoCallback();

        // The callbacks are saved and swapped before the null and type checks below run.
        client.setSetDeviceInfoCallback(setSmartPadInfoCallback);

        if (value == null)
        {
            throw new NullPointerException("Property value cannot be null.");
        }
        // Set before the client call, for the same reason as in getProperty.
        requestedProperty = property;
        switch (property)
        {
            // Properties that cannot be written are refused locally with READ_ONLY_PROPERTY, and
            // no request is sent.
            case BATTERY_LEVEL:
                reportError(InkDeviceError.READ_ONLY_PROPERTY);
                break;
            case DATE_TIME:
                // Only a boxed Long passes; an Integer such as 1000 throws even though it would
                // fit in a long.
                if (!(value instanceof Long))
                {
                    throw new InvalidValueTypeException("Long expected!");
                }
                long date = (Long) value;
                client.setDateTime(date);
                break;
            case DEVICE_ID:
                reportError(InkDeviceError.READ_ONLY_PROPERTY);
                break;
            case DEVICE_NAME:
                if (!(value instanceof String))
                {
                    throw new InvalidValueTypeException("String expected!");
                }
                String name = (String) value;
                client.setDeviceName(name);
                break;
            case ELECTRONIC_SERIAL_NUMBER:
                reportError(InkDeviceError.READ_ONLY_PROPERTY);
                break;
            case CURRENT_OPERATIONAL_STATE:
                reportError(InkDeviceError.READ_ONLY_PROPERTY);
                break;
            case CONNECTION_INTERVAL:
                setParam(SmartPadParameter.CONNECTION_INTERVAL, value);
                break;
            case DATA_SESSION_ACCEPT_DURATION:
                setParam(SmartPadParameter.DATA_SESSION_ACCEPT_DURATION, value);
                break;
            case NOTE_WIDTH:
                reportError(InkDeviceError.READ_ONLY_PROPERTY);
                break;
            case NOTE_HEIGHT:
                reportError(InkDeviceError.READ_ONLY_PROPERTY);
                break;
            case BATTERY_LEVEL_REPORT_CHANGE:
                setParam(SmartPadParameter.BATTERY_LEVEL_REPORT_CHANGE, value);
                break;
            case FILE_TRANSFER_SERVICE_REPORTING_TYPE:
                setParam(SmartPadParameter.FILE_TRANSFER_SERVICE_REPORTING_TYPE, value);
                break;
            case REAL_TIME_SERVICE_REPORTING_TYPE:
                setParam(SmartPadParameter.REAL_TIME_SERVICE_REPORTING_TYPE, value);
                break;
            case USER_CONFIRMATION_TIMEOUT:
                setParam(SmartPadParameter.USER_CONFIRMATION_TIMEOUT, value);
                break;
            case USER_CONFIRMATION_START_ACK_DURATION:
                setParam(SmartPadParameter.USER_CONFIRMATION_START_ACK_DURATION, value);
                break;
            case REPORT_DATA_SESSION_EVENTS:
                setParam(SmartPadParameter.REPORT_DATA_SESSION_EVENTS, value);
                break;
            case SMARTPAD_FW_PROTOCOL_LEVEL:
                setParam(SmartPadParameter.SMARTPAD_FW_PROTOCOL_LEVEL, value);
                break;
            case PEN_DETECTED_NOTIFICATION_FLAG:
                setParam(SmartPadParameter.PEN_DETECTED_NOTIFICATION_FLAG, value);
                break;
            case PEN_DETECTED_INDICATION_LED_MODE:
                setParam(SmartPadParameter.PEN_DETECTED_INDICATION_LED_MODE, value);
                break;
            case PEN_DETECTED_INDICATION_SOUND_EFFECT:
                setParam(SmartPadParameter.PEN_DETECTED_INDICATION_SOUND_EFFECT, value);
                break;
            case PEN_DETECTED_INDICATION_SOUND_VOL:
                setParam(SmartPadParameter.PEN_DETECTED_INDICATION_SOUND_VOL, value);
                break;
            case POINTS_RATE:
                setParam(SmartPadParameter.POINTS_RATE, value);
                break;
            case POINT_SIZE:
                setParam(SmartPadParameter.POINT_SIZE, value);
                break;
            // IS_CHARGING has no case here, so writing it is reported as UNSUPPORTED_PROPERTY
            // rather than READ_ONLY_PROPERTY.
            default:
                reportError(InkDeviceError.UNSUPPORTED_PROPERTY);
        }
    }

    /**
     * Every parameter read but the note size goes through this compliance gate. Level-1 firmware
     * never sees a getParam request.
     */
    private void getParam(SmartPadParameter param)
    {
        if (client.getFirmwareComplianceLevel() == SmartPadClient.FIRMWARE_0_0_1)
        {
            reportError(InkDeviceError.UNSUPPORTED_PROPERTY);
        } else
        {
            client.getParam(param);
        }
    }

    /**
     * The type check runs before the firmware check, so on level-1 firmware a non-Integer value
     * still throws instead of being reported as unsupported; for example, 5L throws
     * InvalidValueTypeException on every firmware level.
     */
    private void setParam(SmartPadParameter param, Object value) throws InvalidValueTypeException
    {
        if (!(value instanceof Integer))
        {
            throw new InvalidValueTypeException("Integer expected!");
        }
        // Unboxes the Integer checked above; the int reaches client.setParam unchanged, with no
        // range check in this class.
        int v = (int) value;
        if (client.getFirmwareComplianceLevel() == SmartPadClient.FIRMWARE_0_0_1)
        {
            reportError(InkDeviceError.UNSUPPORTED_PROPERTY);
        } else
        {
            client.setParam(param, v);
        }
    }

    /**
     * Every read handler below reports through this method to the outer Callback.
     */
    private void onPropertyValueReceived(InkDeviceProperty property, Object value)
    {
        callback.onPropertyValueReceived(property, value);
    }

    /**
     * Restores the client's callbacks saved by the latest request, then reports the error.
     * Restoring comes first, so the client is back on its previous callbacks by the time onError
     * runs.
     */
    private void reportError(InkDeviceError error)
    {
        client.setGetDeviceInfoCallback(originalGetCallback);
        client.setSetDeviceInfoCallback(originalSetCallback);
        callback.onError(error);
    }

    /**
     * Created once with each manager; getProperty compares against this instance by identity to
     * tell whether it is already installed. Every handler reports under requestedProperty, and
     * only the error handler restores the client's earlier callbacks.
     */
    GetSmartPadInfoCallback getSmartPadInfoCallback = new GetSmartPadInfoCallback()
    {
        @Override
        public void onDeviceNameReceived(String deviceName)
        {
            onPropertyValueReceived(requestedProperty, deviceName);
        }

        @Override
        public void onDeviceIdReceived(String deviceId)
        {
            onPropertyValueReceived(requestedProperty, deviceId);
        }

        @Override
        public void onElectronicSerialNumberReceived(String esn)
        {
            onPropertyValueReceived(requestedProperty, esn);
        }

        @Override
        public void onFirmwareVersionReceived(FirmwareType fwType, String fwVersion)
        {
            throw new UnsupportedOperationException("Not implemented");
        }

        // A battery reply that arrives while neither battery property is requested produces no
        // callback at all.
        @Override
        public void onBatteryStatusReceived(int percentage, boolean isCharging)
        {
            if (requestedProperty == InkDeviceProperty.BATTERY_LEVEL)
            {
                onPropertyValueReceived(requestedProperty, percentage);
            } else if (requestedProperty == InkDeviceProperty.IS_CHARGING)
            {
                onPropertyValueReceived(requestedProperty, isCharging);
            }
        }

        @Override
        public void onDateTimeReceived(long timestamp)
        {
            onPropertyValueReceived(requestedProperty, timestamp);
        }

        // The parameter id in the reply is not compared with the request; the int goes out under
        // requestedProperty.
        @Override
        public void onParamValueReceived(SmartPadParameter smartPadParameter, int value)
        {
            onPropertyValueReceived(requestedProperty, value);
        }

        @Override
        public void onSupportedParamsReceived(TreeMap<Short, Integer> params)
        {
        }

        // Reported as the enum's toString text, so the caller receives a String rather than a
        // DeviceMode.
        @Override
        public void onDeviceModeReceived(DeviceMode deviceMode)
        {
            onPropertyValueReceived(requestedProperty, deviceMode.toString());
        }

        // Same selection as the battery reply: a note-size reply that arrives while some other
        // property is requested reports nothing.
        @Override
        public void onNoteSizeReceived(int width, int height)
        {
            if (requestedProperty == InkDeviceProperty.NOTE_WIDTH)
            {
                onPropertyValueReceived(requestedProperty, width);
            } else if (requestedProperty == InkDeviceProperty.NOTE_HEIGHT)
            {
                onPropertyValueReceived(requestedProperty, height);
            }
        }

        @Override
        public void onError(SmartPadError smartPadError)
        {
            // An invalid parameter id is an unsupported property; any other SmartPadError is
            // reported as a failed operation.
            if (smartPadError == SmartPadError.ERROR_INVALID_PARAMETER_ID)
            {
                reportError(InkDeviceError.UNSUPPORTED_PROPERTY);
            } else
            {
                reportError(InkDeviceError.OPERATION_FAILED);
            }
        }

    };

    /**
     * Every success handler reports onPropertySet under requestedProperty and leaves the callbacks
     * installed. That includes handlers for file deletion, resets and mode switches, which
     * setProperty never requests.
     */
    SetSmartPadInfoCallback setSmartPadInfoCallback = new SetSmartPadInfoCallback()
    {
        @Override
        public void onDeviceNameSet()
        {
            callback.onPropertySet(requestedProperty);
        }

        @Override
        public void onDateTimeSet()
        {
            callback.onPropertySet(requestedProperty);
        }

        @Override
        public void onAllFilesDeleted()
        {
            callback.onPropertySet(requestedProperty);
        }

        @Override
        public void onResetToDefaultsCompleted()
        {
            callback.onPropertySet(requestedProperty);
        }

        @Override
        public void onParamSet()
        {
            callback.onPropertySet(requestedProperty);
        }

        @Override
        public void onModeSwitched(DeviceMode deviceMode)
        {
            callback.onPropertySet(requestedProperty);
        }

        @Override
        public void onError(SmartPadError smartPadError)
        {
            // These two errors are mapped. Any other is reported as a failed operation.
            if (smartPadError == SmartPadError.ERROR_READONLY_PARAMETER)
            {
                reportError(InkDeviceError.READ_ONLY_PROPERTY);
            } else if (smartPadError == SmartPadError.ERROR_INVALID_PARAMETER_ID)
            {
                reportError(InkDeviceError.UNSUPPORTED_PROPERTY);
            } else
            {
                reportError(InkDeviceError.OPERATION_FAILED);
            }
        }
    };

}
