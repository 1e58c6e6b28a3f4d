/*
 * Turns each FwImpl request into a BLE command object for this firmware level, mostly from the
 * fw000100 command set. Each builder wraps the caller's callback in the command's own callback, so
 * results and SmartPadError values reach the caller unchanged. Authorize and check-authorization
 * both build a HandShakeCommandChain and differ only in the mode set on it; the newest chain is
 * kept in a field. The ESN, supported-params, get-param, set-param, note-size, get-mode,
 * delete-oldest-file, force-disconnect and reset-to-defaults requests return null instead of a
 * command, so callers must check the result before executing it. Commands are only built here;
 * running them is left to whatever executes the returned BleExecutable.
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
import com.renreria.smartpad.commands.fw000100.DeleteAllFiles;
import com.renreria.smartpad.commands.fw000100.GetDeviceBatteryStatusCommand;
import com.renreria.smartpad.commands.fw000100.GetDeviceDateCommand;
import com.renreria.smartpad.commands.fw000100.GetDeviceFirmwareVersionCommand;
import com.renreria.smartpad.commands.fw000100.GetDeviceIdCommand;
import com.renreria.smartpad.commands.fw020102.GetDeviceName;
import com.renreria.smartpad.commands.fw000100.HandShakeCommandChain;
import com.renreria.smartpad.commands.fw000100.SetDeviceDateCommand;
import com.renreria.smartpad.commands.fw010202.SetDevicenNameCommandChain;
import com.renreria.smartpad.commands.fw000100.SwitchToRealTimeModeCommand;
import com.renreria.smartpad.commands.fw000100.SwitchToUploadModeCommand;
import com.renreria.smartpad.commands.fw000100.SyncFilesCommandChain;
import com.renreria.smartpad.commands.fw000100.UpdateFirmwareCommandChain;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.BleExecutable;
import com.renreria.smartpad.enums.DeviceMode;
import com.renreria.smartpad.enums.FirmwareType;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.enums.SmartPadParameter;

import java.io.UnsupportedEncodingException;

public class Fw001Impl implements FwImpl {

    /**
     * Holds the chain built by the latest authorize or check-authorization request. Each such call
     * replaces it, so only one chain is remembered at a time.
     */
    private HandShakeCommandChain handshakeCommandChain;

    /**
     * Builds the handshake chain shared by both authorization requests. The chain has two success
     * events, authorization confirmed and user confirmation given, and both end in the same
     * onSuccess, so the caller cannot tell them apart. A confirmation timeout is turned into
     * ERROR_USER_CONFIRMATION_TIMEOUT, and a failed check passes its own error through.
     */
    private HandShakeCommandChain getHandshakeCommandChain(byte[] centralID, final int mode, final CommandResultCallback callback) {
        handshakeCommandChain = new HandShakeCommandChain(centralID, new HandShakeCommandChain.Callback() {
            @Override
            public void onCheckAuthorizationSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onCheckAuthorizationFailed(SmartPadError error) {
                callback.onError(error);
            }

            @Override
            public void onUserConfirmationTimeout() {
                callback.onError(SmartPadError.ERROR_USER_CONFIRMATION_TIMEOUT);
            }

            @Override
            public void onUserConfirmationSuccess() {
                callback.onSuccess();
            }
        });
        // The mode is set after construction but before the chain is handed out, so it is already
        // in place before any executor can run the chain.
        handshakeCommandChain.setMode(mode);
        return handshakeCommandChain;
    }

    @Override
    public BleExecutable createAuthorizeCommand(byte[] centralID, CommandResultCallback callback) {
        // Same chain as the check request, differing only in MODE_AUTHORIZE.
        return getHandshakeCommandChain(centralID, HandShakeCommandChain.MODE_AUTHORIZE, callback);
    }

    @Override
    public BleExecutable createCheckAuthorizationCommand(byte[] centralID, final CommandResultCallback callback) {
        return getHandshakeCommandChain(centralID, HandShakeCommandChain.MODE_CHECK_AUTHORIZATION, callback);
    }

    @Override
    public BleExecutable createGetDeviceIDCommand(final CommandStringResultCallback callback) {
        // Adapts GetDeviceIdCommand: the received ID string goes to onSuccess and any error goes
        // to onError.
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
    public BleExecutable createGetESNCommand(CommandStringResultCallback callback) {
        // No command is built for reading the ESN here; the caller gets null.
        return null;
    }

    @Override
    public BleExecutable createGetDeviceNameCommand(final CommandStringResultCallback callback) {
        // Uses the fw020102 GetDeviceName command rather than a fw000100 one; the name string is
        // passed on as is.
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
        // The device time arrives as a long timestamp and is forwarded without conversion.
        return new GetDeviceDateCommand(new GetDeviceDateCommand.Callback() {
            @Override
            public void onDeviceDateReceived(long timestamp) {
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
        // The battery level and the charging flag are forwarded together in one onSuccess call.
        return new GetDeviceBatteryStatusCommand(new GetDeviceBatteryStatusCommand.Callback() {
            @Override
            public void onDeviceBatteryStateReceived(int batteryLevel, boolean charging) {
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
        // The requested FirmwareType goes into the command, and the type reported back with the
        // version string is what the caller receives.
        return new GetDeviceFirmwareVersionCommand(type, new GetDeviceFirmwareVersionCommand.Callback() {
            @Override
            public void onDeviceFirmwareVirsionReceived(FirmwareType type, String firmwareVersion) {
                callback.onSuccess(type, firmwareVersion);
            }

            @Override
            public void onError(SmartPadError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public BleExecutable createGetSupportedParamsCommand(GetSupportedParamsCallback callback) {
        return null;
    }

    @Override
    public BleExecutable createGetParamCommand(SmartPadParameter paramID, GetParamCallback callback) {
        return null;
    }

    @Override
    public BleExecutable createDeleteAllFilesCommand(final CommandResultCallback callback) {
        // The onComplete event of DeleteAllFiles is reported to the caller as onSuccess.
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
        return null;
    }

    @Override
    public BleExecutable createResetToDefaultsCommand(CommandResultCallback callback) {
        return null;
    }

    @Override
    public BleExecutable createSetDateTimeCommand(long timestamp, final CommandResultCallback callback) {
        // The timestamp is handed to SetDeviceDateCommand unchanged, and onDeviceDateSet becomes
        // onSuccess.
        return new SetDeviceDateCommand(timestamp, new SetDeviceDateCommand.Callback() {
            @Override
            public void onDeviceDateSet() {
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
        // Any UnsupportedEncodingException raised while the chain is built is thrown to the caller
        // rather than sent to the callback.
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
    public BleExecutable createGetNoteSizeCommand(GetNoteSizeCallback callback) {
        return null;
    }

    @Override
    public BleExecutable createSetParamCommand(SmartPadParameter paramID, int paramValue, CommandResultCallback callback) {
        return null;
    }

    @Override
    public BleExecutable createSwitchModeCommand(DeviceMode mode, final CommandResultCallback callback) {
        // The command starts as null and stays null for any DeviceMode other than REALTIME and
        // FILETRANSFER, because the switch has no default branch. A null mode throws
        // NullPointerException at the switch.
        SmartPadCommand command = null;
        switch (mode) {
            case REALTIME:
                // REALTIME maps to SwitchToRealTimeModeCommand, and its success event becomes
                // onSuccess.
                command = new SwitchToRealTimeModeCommand(new SwitchToRealTimeModeCommand.Callback() {
                    @Override
                    public void onSwitchToRealTimeMode() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(SmartPadError error) {
                        callback.onError(error);
                    }
                });
                break;
            case FILETRANSFER:
                // FILETRANSFER maps to SwitchToUploadModeCommand.
                command = new SwitchToUploadModeCommand(new SwitchToUploadModeCommand.Callback() {
                    @Override
                    public void onSwitchToUploadMode() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(SmartPadError error) {
                        callback.onError(error);
                    }
                });
                break;
        }
        return command;
    }

    @Override
    public BleExecutable createGetModeCommand(GetDeviceModeCallback callback) {
        return null;
    }

    @Override
    public BleExecutable createDeleteOldestFileCommand(CommandResultCallback callback) {
        return null;
    }

    @Override
    public BleExecutable createSyncFilesCommand(boolean completeAll, final SyncFilesCommandCallback callback) {
        // Only six kinds of event reach the caller: transferred, CRC-failed, sync-started,
        // interrupted, complete and deleted. The chain's onError, file-count and per-file progress
        // events stop here and have no effect.
        SyncFilesCommandChain syncFilesCommandChain = new SyncFilesCommandChain(new SyncFilesCommandChain.Callback() {
            @Override
            public void onError() {

            }

            @Override
            public void onFilesCount(int filesCount) {

            }

            @Override
            public void onFileTransferring(int fileIndex, int completedBytesCount, int allBytesCount) {

            }

            @Override
            public void onFileTransferred(byte[] strokeData, int fileIndex, int filesCount, int fileSize, long dateTime) {
                // Each finished file is passed through with its stroke bytes, its index among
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
        // The completeAll flag is set before the chain is returned, so it is fixed before the sync
        // runs.
        syncFilesCommandChain.setSyncAllFilesFlag(completeAll);
        return syncFilesCommandChain;
    }

    @Override
    public BleExecutable createUpdateFirmwareCommand(byte[] firmwareData, FirmwareUpdateCallback callback) {
        // The FirmwareUpdateCallback is given to the chain directly, with no adapter in between,
        // so the caller receives the chain's events exactly as they are emitted.
        return new UpdateFirmwareCommandChain(firmwareData, callback);
    }

}
