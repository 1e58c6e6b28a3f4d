/*
 * Asks the device for the size and timestamp of a stored file and reports both through
 * onFileInfoReceived. A valid answer carries the file-info tag and a ten-byte payload. A NACK is
 * mapped to no files in memory, invalid state or unknown, and anything else fails with
 * ERROR_UNKNOWN.
 */
package com.renreria.smartpad.commands.fw020102;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.ByteUtils;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

public class GetFileInfo extends SmartPadCommand {

    private Callback callback;

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    public GetFileInfo(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.COMMAND_GET_FILE_INFO);
        return Protocol.COMMAND_GET_FILE_INFO;
    }

    @Override
    public void onResponse(byte[] response) {
        // The ten payload bytes split into four size bytes at offset 2 and six timestamp bytes at
        // offset 6, ending at offset 11.
        if ((ResponseParser.getResponseTag(response) == Protocol.TAG_FILE_INFO) && (ResponseParser.getResponseLength(response) == 10)) {

            // The size bytes are taken out into their own four-byte array and decoded from index 0
            // of that array.
            byte[] length4Bytes = ResponseParser.getResponseData(response, FILE_SIZE_POSITION, 4);

            int fileSize = ByteUtils.bytesToUINT32LE(length4Bytes,0);
            // The timestamp is decoded directly from the response rather than from a separate
            // slice.
            long timestamp = ByteUtils.uxTimestamp48ToDateInMilis(response, FILE_DATE_TIME_POSITION);

            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "FileSize = " + fileSize + " | Timestamp = " + timestamp);
            setState(STATE_COMPLETED);
            callback.onFileInfoReceived(fileSize, timestamp);

        } else if (ResponseParser.isNACK(response)) {

            int errorCode = ResponseParser.getNACKErrorCode(response);
            SmartPadError error;
            String errorMessage = "";
            switch (errorCode) {
                // Code 1 means the device holds no files, so callers get ERROR_NO_FILES_IN_MEMORY
                // instead of a generic failure.
                case 1: //0x01
                    errorMessage += "ERROR_GENERAL – there are currently no files in the peripheral’s memory";
                    error = SmartPadError.ERROR_NO_FILES_IN_MEMORY;
                    break;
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
     * Offsets count from the start of the whole response, so the payload begins at 2.
     */
    private static final int FILE_DATE_TIME_POSITION = 6;
    private static final int FILE_SIZE_POSITION = 2;

    public interface Callback extends Command.Callback {

        void onFileInfoReceived(int fileSize, long fileDateTime);
    }
}
