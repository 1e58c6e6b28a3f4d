/*
 * Asks the device for its current operating mode and reports it through the callback.
 * getCommandBytes supplies the fixed request from Protocol. onResponse sorts the reply into a mode
 * report, a NACK or anything else, sets the command state to completed or failed, and then calls
 * one callback method. The callback given to the constructor is passed to the base class and also
 * kept in this class's own field.
 */
package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.DeviceMode;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

public class GetMode extends SmartPadCommand {

    private GetMode.Callback callback;
    private DeviceMode deviceMode;

    /**
     * Data index that ResponseParser reads the single mode byte from.
     */
    private static final int DATA_POSITION = 2;

    public GetMode(GetMode.Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        // The Protocol array itself is returned, not a copy, so packetIndex has no effect and
        // every call yields the same single packet; a caller that wrote into it would change every
        // later request.
        CommandLogger.logCommand(this.getClass().getSimpleName(), Protocol.COMMAND_GET_MODE);
        return Protocol.COMMAND_GET_MODE;
    }

    @Override
    public void onResponse(byte[] bytes) {
        // A reply counts as a mode report only if its tag is TAG_MODE and its declared length is
        // exactly 1. A reply with the right tag but another length falls through to the NACK check
        // and then to the protocol-failure branch.
        if (ResponseParser.getResponseTag(bytes) == Protocol.TAG_MODE && ResponseParser.getResponseLength(bytes) == 1) {
            // Maps the raw data byte to a mode: for example, a byte of 1 yields FILETRANSFER and a
            // byte of 2 yields READY.
            switch (ResponseParser.getResponseDataByte(bytes, DATA_POSITION)) {
                case 0:
                    deviceMode = DeviceMode.REALTIME;
                    break;
                case 1:
                    deviceMode = DeviceMode.FILETRANSFER;
                    break;
                case 2:
                    deviceMode = DeviceMode.READY;
                    break;
            }
            CommandLogger.logResponse(this.getClass().getSimpleName(), bytes, true, "Device Mode = " + deviceMode.toString());
            // The state is set before the callback runs, so a listener that inspects or chains on
            // this command already sees it completed.
            setState(STATE_COMPLETED);
            callback.onDeviceModeReceived(deviceMode);
        } else if (ResponseParser.isNACK(bytes)) {

            SmartPadError smartPadError = SmartPadError.ERROR_UNKNOWN;
            String message = "";

            // Only NACK code 2 gets a specific error; every other code keeps ERROR_UNKNOWN and is
            // logged as unimplemented.
            switch (ResponseParser.getNACKErrorCode(bytes)) {
                case 2:
                    message += "ERROR_INVALID_STATE - the command has been used in an incorrect operational mode";
                    smartPadError = SmartPadError.ERROR_INVALID_STATE;
                    break;
                default:
                    message += "Unimplemented Error Code";
                    break;
            }

            CommandLogger.logResponse(this.getClass().getSimpleName(), bytes, false, "NACK " + message);
            setState(STATE_FAILED);
            callback.onError(smartPadError);

        } else {
            // The reply is neither a well-formed mode report nor a NACK, so it is treated as a
            // protocol failure.
            CommandLogger.logError(this.getClass().getSimpleName(), bytes, "Error Protocol Failure");
            setState(STATE_FAILED);
            callback.onError(SmartPadError.ERROR_UNKNOWN);
        }
    }

    @Override
    public void onCommandSendFailed() {
        // Only logs and marks the command failed; no callback method is called from here.
        CommandLogger.logSendFailed(this.getClass().getSimpleName());
        setState(STATE_FAILED);
    }

    @Override
    public void onCommandSent() {
        CommandLogger.logSent(this.getClass().getSimpleName());
        setState(2);
    }

    /**
     * Besides the mode callback, implementers receive onError from Command.Callback for NACKs and
     * for replies that cannot be read.
     */
    public interface Callback extends Command.Callback {
        void onDeviceModeReceived(DeviceMode deviceMode);
    }
}
