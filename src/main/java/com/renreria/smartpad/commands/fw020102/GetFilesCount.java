/*
 * Asks the device how many files it stores and passes the number to onFilesCountReceived. Only a
 * response with the files-count tag and a two-byte payload is decoded. NACK code 2 becomes
 * ERROR_INVALID_STATE, and any other NACK or unexpected response becomes ERROR_UNKNOWN; each path
 * sets the state before the callback.
 */
package com.renreria.smartpad.commands.fw020102;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.ByteUtils;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

public class GetFilesCount extends SmartPadCommand{

    private Callback callback;

    public GetFilesCount(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.COMMAND_GET_FILES_COUNT);
        return Protocol.COMMAND_GET_FILES_COUNT;
    }

    @Override
    public void onResponse(byte[] response) {

        // A tagged response whose length is not 2 is not decoded here and ends in the
        // protocol-failure branch, unless it is also a NACK.
        if ((ResponseParser.getResponseTag(response) == Protocol.TAG_FILES_COUNT) && (ResponseParser.getResponseLength(response) == 2)) {
            // The count is decoded by ByteUtils.bytesToUShortLE from the two payload bytes at
            // DATA_POSITION.
            int filesCount = ByteUtils.bytesToUShortLE(response, DATA_POSITION);
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "Files Count = " + filesCount);
            setState(STATE_COMPLETED);
            callback.onFilesCountReceived(filesCount);
        } else if (ResponseParser.isNACK(response)) {
            int errorCode = ResponseParser.getNACKErrorCode(response);
            SmartPadError error;
            String errorMessage = "";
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
            callback.onError(SmartPadError.ERROR_UNKNOWN);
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
     * onFilesCountReceived runs only after the state is set to completed, so the command is
     * finished when the caller sees the count.
     */
    public interface Callback extends Command.Callback {

        void onFilesCountReceived(int filesCount);
    }

    /**
     * Payload offset in the full response.
     */
    private static final int DATA_POSITION = 2;

}
