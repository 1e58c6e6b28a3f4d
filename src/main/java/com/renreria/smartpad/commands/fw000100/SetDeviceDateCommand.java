/*
 * Builds the request from a fixed header followed by date bytes made from a time in milliseconds,
 * then handles the device's answer. An ACK completes the command and calls onDeviceDateSet. A NACK
 * fails it with an error chosen by its code, and any other reply fails it as ERROR_UNKNOWN. The
 * state is set before each callback runs, and a failed send changes only the state.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.ByteUtils;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

/**
 * Sets the device clock as the six-byte date that GetDeviceDateCommand reads back.
 */
public class SetDeviceDateCommand extends SmartPadCommand {

    private Callback callback;
    /**
     * Fixed at construction, the date bytes are rebuilt from this value on every getCommandBytes
     * call.
     */
    private long dateInMilliseconds;

    public SetDeviceDateCommand(long dateInMilliseconds, Callback callback) {
        super(callback);
        this.callback = callback;
        this.dateInMilliseconds = dateInMilliseconds;
    }

    @Override
    protected String getUID() {
        return this.getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        // The request header is followed by the six date bytes.
        byte[] date = ByteUtils.getDate(dateInMilliseconds);
        // For example, a header of h bytes plus six date bytes gives a command of h + 6 bytes,
        // header first. packetIndex plays no part, so every packet index yields these bytes.
        byte[] command = new byte[Protocol.REQUEST_SET_DEVICE_DATE.length + date.length];
        System.arraycopy(Protocol.REQUEST_SET_DEVICE_DATE, 0, command, 0, Protocol.REQUEST_SET_DEVICE_DATE.length);
        System.arraycopy(date, 0, command, Protocol.REQUEST_SET_DEVICE_DATE.length, date.length);
        // The log records the millisecond value the date bytes were built from.
        CommandLogger.logCommand(getClass().getSimpleName(), command, "Set date to: " + dateInMilliseconds);
        return command;
    }

    @Override
    public void onResponse(byte[] response) {
        if(ResponseParser.equals(response, Protocol.RESPONSE_ACKNOWLEDGED)) {
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "ACK");
            setState(STATE_COMPLETED);
            callback.onDeviceDateSet();
        }
        else if(ResponseParser.isNACK(response)) {
            SmartPadError smartPadError = SmartPadError.ERROR_UNKNOWN;
            // Code 1 means the device rejected the sent date as invalid and code 2 means a wrong
            // device state; any other code stays ERROR_UNKNOWN.
            switch (ResponseParser.getNACKErrorCode(response)){
                case 1:
                    smartPadError = SmartPadError.ERROR_SENT_DATA_IS_NOT_VALID;
                    break;
                case 2:
                    smartPadError = SmartPadError.ERROR_INVALID_STATE;
                    break;
            }
            CommandLogger.logResponse(getClass().getSimpleName(), response, false, "NACK " + smartPadError);
            setState(STATE_FAILED);
            callback.onError(smartPadError);
        }
        else {
            // A reply that is neither ACK nor NACK is a protocol failure and is reported as
            // ERROR_UNKNOWN.
            CommandLogger.logError(getClass().getSimpleName(), response, "Error Protocol Failure");
            setState(STATE_FAILED);
            callback.onError(SmartPadError.ERROR_UNKNOWN);
        }
    }

    @Override
    public void onCommandSendFailed() {
        CommandLogger.logSendFailed(getClass().getSimpleName());
        // Only the state changes here, and onError is not called for a failed send.
        setState(STATE_FAILED);
    }

    @Override
    public void onCommandSent() {
        CommandLogger.logSent(getClass().getSimpleName());
        setState(2);
    }

    public interface Callback extends Command.Callback {
        void onDeviceDateSet();
    }
}
