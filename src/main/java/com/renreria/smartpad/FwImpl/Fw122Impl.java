/*
 * Turns each FwImpl request into a BLE command object, drawing mostly on the fw010202 set, with
 * some commands from fw000100 and fw020102. Each builder wraps the caller's callback so that the
 * command's result, or its SmartPadError, reaches the caller unchanged. Authorization and
 * check-authorization use two separate commands instead of one chain with a mode. Two builders set
 * an option after construction and before returning the command: the keep-state flag on
 * ForceDisconnect and the sync-all flag on SyncFilesCommandChain. Nothing is kept between calls;
 * each call returns a fresh command.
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
import com.renreria.smartpad.commands.fw000100.UpdateFirmwareCommandChain;
import com.renreria.smartpad.commands.fw010202.Authorize;
import com.renreria.smartpad.commands.fw010202.CheckAuthorization;
import com.renreria.smartpad.commands.fw010202.DeleteAllFiles;
import com.renreria.smartpad.commands.fw010202.DeleteOldestFile;
import com.renreria.smartpad.commands.fw010202.ForceDisconnect;
import com.renreria.smartpad.commands.fw010202.GetBatteryState;
import com.renreria.smartpad.commands.fw020102.GetDateTime;
import com.renreria.smartpad.commands.fw000100.GetDeviceIdCommand;
import com.renreria.smartpad.commands.fw020102.GetDeviceName;
import com.renreria.smartpad.commands.fw010202.GetESN;
import com.renreria.smartpad.commands.fw020102.GetFirmwareVersion;
import com.renreria.smartpad.commands.fw020102.GetSupportedParams;
import com.renreria.smartpad.commands.fw010202.GetMode;
import com.renreria.smartpad.commands.fw010202.GetNoteSizeCommandChain;
import com.renreria.smartpad.commands.fw010202.GetParam;
import com.renreria.smartpad.commands.fw010202.ResetToDefaults;
import com.renreria.smartpad.commands.fw010202.SetDateTime;
import com.renreria.smartpad.commands.fw010202.SetDevicenNameCommandChain;
import com.renreria.smartpad.commands.fw010202.SetParam;
import com.renreria.smartpad.commands.fw010202.SwitchMode;
import com.renreria.smartpad.commands.fw020102.SyncFilesCommandChain;
import com.renreria.smartpad.core.commands.BleExecutable;
import com.renreria.smartpad.enums.DeviceMode;
import com.renreria.smartpad.enums.FirmwareType;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.enums.SmartPadParameter;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

/**
 * Builds commands for the firmware level served by the fw010202 command set. Every FwImpl
 * operation gets a command here. Firmware update still uses the fw000100 chain, shared with
 * Fw001Impl.
 */
public class Fw122Impl implements FwImpl {

    @Override
    public BleExecutable createAuthorizeCommand(byte[] centralID, final CommandResultCallback callback) {
        // onUserConfirmationAcknowledged is the only success event of Authorize, and it is
        // reported to the caller as onSuccess.
        return new Authorize(centralID, new Authorize.Callback() {
            @Override
            public void onUserConfirmationAcknowledged() {
                callback.onSuccess();
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createCheckAuthorizationCommand(byte[] centralID, final CommandResultCallback callback) {
        // Uses a separate CheckAuthorization command with the same centralID; its
        // onAuthorizationSuccess becomes onSuccess.
        return new CheckAuthorization(centralID, new CheckAuthorization.Callback() {
            @Override
            public void onAuthorizationSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createGetDeviceIDCommand(final CommandStringResultCallback callback) {
        // The device ID still comes from the fw000100 GetDeviceIdCommand; the ID string is
        // forwarded as received.
        return new GetDeviceIdCommand(new GetDeviceIdCommand.Callback() {
            @Override
            public void onDeviceIdReceived(String deviceID) {
                callback.onSuccess(deviceID);
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createGetESNCommand(final CommandStringResultCallback callback) {
        // The ESN string is forwarded to onSuccess exactly as the command delivers it.
        return new GetESN(new GetESN.Callback() {
            @Override
            public void onESNReceived(String esn) {
                callback.onSuccess(esn);
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createGetDeviceNameCommand(final CommandStringResultCallback callback) {
        // The device name comes from the fw020102 GetDeviceName command and is passed on
        // unchanged.
        return new GetDeviceName(new GetDeviceName.Callback() {
            @Override
            public void onDeviceNameReceived(String deviceName) {
                callback.onSuccess(deviceName);
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createGetDateTimeCommand(final GetDateTimeCallback callback) {
        // The fw020102 GetDateTime command reports the time as a long timestamp, which is
        // forwarded without conversion.
        return new GetDateTime(new GetDateTime.Callback() {
            @Override
            public void onDateTimeReceived(long timestamp) {
                callback.onSuccess(timestamp);
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createGetBatteryStateCommand(final GetBatteryStateCallback callback) {
        // The battery level and the charging flag arrive together and go to the caller in one
        // onSuccess call.
        return new GetBatteryState(new GetBatteryState.Callback() {
            @Override
            public void onBatteryStateReceived(int batteryLevel, boolean charging) {
                callback.onSuccess(batteryLevel, charging);
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createGetFirmwareVersionCommand(FirmwareType type, final GetFirmwareVersionCallback callback) {
        // The requested FirmwareType goes into the command; the caller receives the type reported
        // back alongside the version string.
        return new GetFirmwareVersion(type, new GetFirmwareVersion.Callback() {
            @Override
            public void onFirmwareVirsionReceived(FirmwareType type, String firmwareVersion) {
                callback.onSuccess(type, firmwareVersion);
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createGetSupportedParamsCommand(final GetSupportedParamsCallback callback) {
        // The map reaches the caller as the same object the command delivers, not a copy. Being a
        // TreeMap, it iterates its Short parameter keys in ascending order.
        return new GetSupportedParams(new GetSupportedParams.Callback() {
            @Override
            public void onSupportedParametersReceived(TreeMap<Short, Integer> supportedParams) {
                callback.onSuccess(supportedParams);
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createGetParamCommand(SmartPadParameter paramID, final GetParamCallback callback) {
        // The paramID given here selects what the command asks for. The callback forwards the
        // paramID reported back by the command together with its value.
        return new GetParam(paramID, new GetParam.Callback() {
            @Override
            public void onParamValueReceived(SmartPadParameter paramID, int paramValue) {
                callback.onSuccess(paramID, paramValue);
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createDeleteAllFilesCommand(final CommandResultCallback callback) {
        // Uses the fw010202 DeleteAllFiles command; its onComplete becomes onSuccess.
        return new DeleteAllFiles(new DeleteAllFiles.Callback() {
            @Override
            public void onComplete() {
                callback.onSuccess();
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createForceDisconnectCommand(boolean keepState, CommandResultCallback callback) {
        // The keepState flag is not a constructor argument. It is applied through the setter
        // below, before the command is returned, so the command carries it when run.
        ForceDisconnect forceDisconnect = new ForceDisconnect(new ForceDisconnect.Callback() {
            @Override
            public void onForceDisconnect() {
                callback.onSuccess();
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
        // Must run before the return, otherwise the command would go out without the requested
        // keep-state setting.
        forceDisconnect.setKeepState(keepState);
        return forceDisconnect;
    }

    @Override
    public BleExecutable createResetToDefaultsCommand(final CommandResultCallback callback) {
        // A successful reset is reported as onSuccess; any failure passes its SmartPadError
        // through.
        return new ResetToDefaults(new ResetToDefaults.Callback() {
            @Override
            public void onResetSuccessful() {
                callback.onSuccess();
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createSetDateTimeCommand(long timestamp, final CommandResultCallback callback) {
        // The timestamp is passed to SetDateTime unchanged, and onDateTimeSet becomes onSuccess.
        return new SetDateTime(timestamp, new SetDateTime.Callback() {
            @Override
            public void onDateTimeSet() {
                callback.onSuccess();
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createSetDeviceNameCommand(String deviceName, final CommandResultCallback callback) throws UnsupportedEncodingException {
        // Any UnsupportedEncodingException raised while the chain is built is thrown to the
        // caller, not sent to the callback.
        return new SetDevicenNameCommandChain(deviceName, new SetDevicenNameCommandChain.Callback() {
            @Override
            public void onDeviceNameSet() {
                callback.onSuccess();
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createGetNoteSizeCommand(final GetNoteSizeCallback callback) {
        // The chain reports the note width and height together, and both go to the caller in a
        // single onSuccess call.
        return new GetNoteSizeCommandChain(new GetNoteSizeCommandChain.Callback() {
            @Override
            public void onNoteSizeReceived(int width, int height) {
                callback.onSuccess(width, height);
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createSetParamCommand(SmartPadParameter paramID, int paramValue, final CommandResultCallback callback) {
        // The parameter and its new value go into SetParam as given, with no range check here;
        // onParamSet becomes onSuccess.
        return new SetParam(paramID, paramValue, new SetParam.Callback() {
            @Override
            public void onParamSet() {
                callback.onSuccess();
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createSwitchModeCommand(DeviceMode mode, final CommandResultCallback callback) {
        // The DeviceMode is handed to a single SwitchMode command instead of being matched case by
        // case, so any enum value gets a command; handling of each mode is left to SwitchMode.
        return new SwitchMode(mode, new SwitchMode.Callback() {
            @Override
            public void onModeSwitchedSuccessfully() {
                callback.onSuccess();
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createGetModeCommand(GetDeviceModeCallback callback) {
        // The mode reported by the device arrives as a DeviceMode and is forwarded as is.
        return new GetMode(new GetMode.Callback() {
            @Override
            public void onDeviceModeReceived(DeviceMode mode) {
                callback.onSuccess(mode);
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createDeleteOldestFileCommand(final CommandResultCallback callback) {
        // onOldestFileDeleted becomes onSuccess; errors pass through unchanged.
        return new DeleteOldestFile(new DeleteOldestFile.Callback() {
            @Override
            public void onOldestFileDeleted() {
                callback.onSuccess();
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createSyncFilesCommand(boolean completeAll, final SyncFilesCommandCallback callback) {
        // This fw020102 chain has no onError event. Its file-count and per-file progress events
        // stop here, while the transferred, CRC-failed, started, interrupted, complete and deleted
        // events are forwarded.
        SyncFilesCommandChain syncFilesCommandChain = new SyncFilesCommandChain(new SyncFilesCommandChain.Callback() {
            @Override
            public void onFilesCount(int filesCount) {

            }

            @Override
            public void onFileTransferring(int fileIndex, int completedBytesCount, int allBytesCount) {

            }

            @Override
            public void onFileTransferred(byte[] strokeData, int fileIndex, int filesCount, int fileSize, long dateTime) {
                // Each finished file reaches the caller with its stroke bytes, its index among
                // filesCount, its size and its time stamp.
                callback.onFileTransferred(strokeData, fileIndex, filesCount, fileSize, dateTime);
            }

            @Override
            public void onCRCFailed() {
                callback.onCRCFailed();
            }


            @Override
            public void onSyncStarted(int filesCount) {
                callback.onSyncStarted(filesCount);
            }

            @Override
            public void onSyncInterrupted(SmartPadError error) {
                callback.onSyncInterrupted(error);
            }

            @Override
            public void onSyncComplete() {
                callback.onSyncComplete();
            }

            @Override
            public void onFileDeleted() {
                callback.onFileDeleted();
            }
        });
        // The sync-all flag is set before the chain is returned, so it is fixed before the sync
        // runs.
        syncFilesCommandChain.setSyncAllFilesFlag(completeAll);
        return syncFilesCommandChain;
    }

    @Override
    public BleExecutable createUpdateFirmwareCommand(byte[] firmwareData, FirmwareUpdateCallback callback) {
        // Uses the same fw000100 firmware update chain as Fw001Impl and gives it the caller's
        // callback directly, with no adapter.
        return new UpdateFirmwareCommandChain(firmwareData, callback);
    }

}
