/*
 * Sends a fixed request and parses the reply into the oldest file's size in bytes and its creation
 * time in milliseconds, which go to onOldestFileInfo. Each reply falls into one of three cases. A
 * file-info record with exactly ten value bytes completes the command. A NACK fails it with an
 * error chosen from its code. Anything else fails it as ERROR_UNKNOWN. onError is called on each
 * failed reply, and the command is marked completed or failed before any callback runs.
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
 * Reads the size and creation time of the oldest stored file, the one the next upload sends.
 */
public class GetOldestFileInfoCommand extends SmartPadCommand {

    /**
     * Offset in the response of the four-byte little-endian size.
     */
    private static final int POSITION_SIZE = 2;
    /**
     * Offset of the timestamp, directly after the four size bytes that start at offset 2, so 2 + 4
     * = 6.
     */
    private static final int POSITION_DATE_TIME = 6;

    private Callback callback;

    public GetOldestFileInfoCommand(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return this.getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        // packetIndex is ignored, so every call returns the same request bytes.
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.REQUEST_GET_OLDEST_FILE_INFO);
        return Protocol.REQUEST_GET_OLDEST_FILE_INFO;
    }

    @Override
    public void onResponse(byte[] response) {
        // Ten value bytes: the size (4, little endian), then the 48-bit timestamp.
        if(ResponseParser.getResponseTag(response) == Protocol.TAG_FILE_INFO && ResponseParser.getResponseLength(response) == 10) {
            int size = ByteUtils.bytesToUINT32LE(response, POSITION_SIZE);
            long timeInMillis = ByteUtils.uxTimestamp48ToDateInMilis(response, POSITION_DATE_TIME);
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "Size = " + size + " | Timestamp = " + timeInMillis);
            setState(STATE_COMPLETED);
            callback.onOldestFileInfo(size, timeInMillis);
        }
        else if(ResponseParser.isNACK(response)) {
            SmartPadError smartPadError = SmartPadError.ERROR_UNKNOWN;
            // NACK code 1 becomes ERROR_NO_FILES_IN_MEMORY and code 2 becomes ERROR_INVALID_STATE.
            // Any other code, for example 3, stays ERROR_UNKNOWN.
            switch (ResponseParser.getNACKErrorCode(response)){
                case 1:
                    smartPadError = SmartPadError.ERROR_NO_FILES_IN_MEMORY;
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
            // A reply that is neither a ten-byte file-info record nor a NACK, such as a file-info
            // record of another length, is treated as a protocol failure.
            CommandLogger.logError(getClass().getSimpleName(), response, "Error Protocol Failure");
            setState(STATE_FAILED);
            callback.onError(SmartPadError.ERROR_UNKNOWN);
        }
    }

    @Override
    public void onCommandSendFailed() {
        // A failed send only marks the state, and the callback is not told.
        CommandLogger.logSendFailed(getClass().getSimpleName());
        setState(STATE_FAILED);
    }

    @Override
    public void onCommandSent() {
        CommandLogger.logSent(getClass().getSimpleName());
        setState(2);
    }

    public interface Callback extends Command.Callback {
        void onOldestFileInfo(int size, long timeInMillis);
    }
}
