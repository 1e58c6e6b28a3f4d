/*
 * Declares one method per SmartPadClient operation, and each builds a BleExecutable tied to the
 * callback that will receive that operation's result or SmartPadError. A caller picks the
 * implementation that matches the pad's firmware level, asks it for a command, and then checks the
 * result for null before running it, since null means that level has no such command. Nothing runs
 * when a method returns; the callback only reports once the executable has run.
 */
package com.renreria.smartpad.FwImpl;

import com.renreria.smartpad.FwImpl.callbacks.CommandResultCallback;
import com.renreria.smartpad.FwImpl.callbacks.CommandStringResultCallback;
import com.renreria.smartpad.FwImpl.callbacks.GetBatteryStateCallback;
import com.renreria.smartpad.FwImpl.callbacks.GetDateTimeCallback;
import com.renreria.smartpad.FwImpl.callbacks.GetDeviceModeCallback;
import com.renreria.smartpad.FwImpl.callbacks.GetFirmwareVersionCallback;
import com.renreria.smartpad.FwImpl.callbacks.GetNoteSizeCallback;
import com.renreria.smartpad.FwImpl.callbacks.GetParamCallback;
import com.renreria.smartpad.FwImpl.callbacks.GetSupportedParamsCallback;
import com.renreria.smartpad.FwImpl.callbacks.SyncFilesCommandCallback;
import com.renreria.smartpad.callbacks.FirmwareUpdateCallback;
import com.renreria.smartpad.core.commands.BleExecutable;
import com.renreria.smartpad.enums.DeviceMode;
import com.renreria.smartpad.enums.FirmwareType;
import com.renreria.smartpad.enums.SmartPadParameter;

import java.io.UnsupportedEncodingException;

/**
 * Builds the command, or chain of commands, that does one SmartPadClient operation on one
 * firmware level. A method returns null when that level has no such command.
 */
public interface FwImpl {

    /**
     * centralID identifies the central asking the pad to authorize it.
     */
    BleExecutable createAuthorizeCommand(byte[] centralID, CommandResultCallback callback);

    /**
     * Uses the same kind of centralID as createAuthorizeCommand, to ask whether the pad still
     * accepts that central.
     */
    BleExecutable createCheckAuthorizationCommand(byte[] centralID, CommandResultCallback callback);

    BleExecutable createGetDeviceIDCommand(CommandStringResultCallback callback);

    BleExecutable createGetESNCommand(CommandStringResultCallback callback);

    BleExecutable createGetDeviceNameCommand(CommandStringResultCallback callback);

    BleExecutable createGetDateTimeCommand(GetDateTimeCallback callback);

    BleExecutable createGetBatteryStateCommand(GetBatteryStateCallback callback);

    /**
     * type selects which firmware's version is read, and the callback gets the same type back
     * beside the version string.
     */
    BleExecutable createGetFirmwareVersionCommand(FirmwareType type, GetFirmwareVersionCallback callback);

    BleExecutable createGetSupportedParamsCommand(GetSupportedParamsCallback callback);

    /**
     * paramID names the single parameter whose value is read.
     */
    BleExecutable createGetParamCommand(SmartPadParameter paramID, GetParamCallback callback);

    BleExecutable createDeleteAllFilesCommand(CommandResultCallback callback);

    BleExecutable createForceDisconnectCommand(boolean keepState, CommandResultCallback callback);

    BleExecutable createResetToDefaultsCommand(CommandResultCallback callback);

    BleExecutable createSetDateTimeCommand(long timestamp, CommandResultCallback callback);

    /**
     * Can throw UnsupportedEncodingException when encoding the name into bytes uses a charset the
     * platform lacks.
     */
    BleExecutable createSetDeviceNameCommand(String deviceName, CommandResultCallback callback) throws UnsupportedEncodingException;

    BleExecutable createGetNoteSizeCommand(GetNoteSizeCallback callback);

    /**
     * paramValue is written to the parameter that paramID names.
     */
    BleExecutable createSetParamCommand(SmartPadParameter paramID, int paramValue, CommandResultCallback callback);

    BleExecutable createSwitchModeCommand(DeviceMode mode, CommandResultCallback callback);

    BleExecutable createGetModeCommand(GetDeviceModeCallback callback);

    BleExecutable createDeleteOldestFileCommand(CommandResultCallback callback);

    /**
     * completeAll is handed on to the sync chain the implementation builds.
     */
    BleExecutable createSyncFilesCommand(boolean completeAll, SyncFilesCommandCallback callback);

    /**
     * firmwareData is the whole image, and progress and the result go to a FirmwareUpdateCallback.
     */
    BleExecutable createUpdateFirmwareCommand(byte[] firmwareData, FirmwareUpdateCallback callback);
}
