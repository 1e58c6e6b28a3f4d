/*
 * Requests the device's current date and time and hands them to the caller as milliseconds.
 * onResponse decodes a response tagged as date-time with a six-byte payload, maps a NACK to an
 * error and treats anything else as a protocol failure; each path sets the command state before
 * calling back.
 */
package com.renreria.smartpad.commands.fw020102;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.ByteUtils;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

import java.sql.Date;

public class GetDateTime extends SmartPadCommand {

    private Callback callback;

    public GetDateTime(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.COMMAND_GET_DATE_TIME_FW020102);
        return Protocol.COMMAND_GET_DATE_TIME_FW020102;
    }

    @Override
    public void onResponse(byte[] response) {
        // The six payload bytes starting at offset 2 hold the timestamp. Any other length falls
        // through to the NACK check and then to the failure branch.
        if ((ResponseParser.getResponseTag(response) == Protocol.TAG_DATE_TIME) &&
                (ResponseParser.getResponseLength(response) == 6)) {

            long dateTime = ByteUtils.uxTimestamp48ToDateInMilis(response, 2);
            // The java.sql.Date is built only for the log text; the callback receives the raw
            // millisecond value.
            Date deviceDate = new Date(dateTime);

            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "Timestamp = " + dateTime + " | Date = " + deviceDate);
            setState(STATE_COMPLETED);
            callback.onDateTimeReceived(dateTime);

        } else if (ResponseParser.isNACK(response)) {

            int errorCode = ResponseParser.getNACKErrorCode(response);
            SmartPadError error;
            String errorMessage = "";
            // Only code 2 has its own error here; every other NACK code becomes ERROR_UNKNOWN.
            switch (errorCode) {
                case 2: //0x02
                    errorMessage += "ERROR_INVALID_STATE - the command has been used in an incorrect operational mode";
                    error = SmartPadError.ERROR_INVALID_STATE;
                    break;
                default:
                    errorMessage += "Unimplemented Error Code";
                    error = SmartPadError.ERROR_UNKNOWN;
            }
            CommandLogger.logResponse(getClass().getSimpleName(), response, false, "NACK " + errorMessage);
            setState(STATE_FAILED);
            callback.onError(error);

        } else {
            CommandLogger.logError(getClass().getSimpleName(), response, "Error Protocol Failure");
            setState(STATE_FAILED);
            // Unlike the NACK default, an unrecognised response here reports ERROR_INVALID_STATE
            // rather than ERROR_UNKNOWN.
            callback.onError(SmartPadError.ERROR_INVALID_STATE);
        }
    }

    @Override
    public void onCommandSendFailed() {
        CommandLogger.logSendFailed(getClass().getSimpleName());
        setState(STATE_FAILED);
    }

    @Override
    public void onCommandSent() {
        CommandLogger.logSent(getClass().getSimpleName());
        setState(2);
    }


    /**
     * onDateTimeReceived receives the time in milliseconds as decoded by
     * ByteUtils.uxTimestamp48ToDateInMilis.
     */
    public interface Callback extends Command.Callback {

        void onDateTimeReceived(long dateTime);
    }

}
