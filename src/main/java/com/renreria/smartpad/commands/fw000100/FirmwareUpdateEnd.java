/*
 * Ends a firmware update by sending a 7-byte request: the first three bytes of the end-request
 * constant, then the image CRC in little-endian order. A success reply completes the command and
 * calls firmwareUpdateEnded. A failure reply reports ERROR_FIRMWARE_UPDATE_FAILED. Any other reply
 * marks the command failed with ERROR_UNKNOWN.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.ByteUtils;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

public class FirmwareUpdateEnd extends SmartPadCommand{
    private FirmwareUpdateEnd.Callback callback;
    private final long crc;

    public FirmwareUpdateEnd(final long crc, FirmwareUpdateEnd.Callback callback){
        super(callback);
        this.crc = crc;
        this.callback  = callback;
    }

    @Override
    protected String getUID() {
        return this.getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        final byte[] command =  new byte[7];
        final byte[] bytesCRC = ByteUtils.int32ToLE(crc);

        // Only the first three bytes of the request constant are copied, whatever its length.
        System.arraycopy(Protocol.REQUEST_FIRMWARE_UPDATE_END, 0, command, 0, 3);
        // Bytes 3 to 6 carry the CRC with the least significant byte first; for example,
        // 0x12345678 is sent as 78 56 34 12, and int32ToLE must return at least four bytes.
        System.arraycopy(bytesCRC, 0, command, 3, 4);

        CommandLogger.logCommand(getClass().getSimpleName(), command);
        return command;
    }

    @Override
    public void onResponse(byte[] response) {
        if(ResponseParser.equals(response, Protocol.RESPONSE_FIRMWARE_UPDATE_SUCCESS)) {
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "SUCCESS");
            setState(STATE_COMPLETED);
            callback.firmwareUpdateEnded();
        }
        else if(ResponseParser.equals(response, Protocol.RESPONSE_FIRMWARE_UPDATE_FAIL)) {
            CommandLogger.logError(getClass().getSimpleName(), response, "ERROR_FIRMWARE_UPDATE_FAILED");
            // A device-reported failure sets the completed state, unlike an unrecognised reply,
            // and it carries the specific ERROR_FIRMWARE_UPDATE_FAILED code.
            setState(STATE_COMPLETED);
            callback.onError(SmartPadError.ERROR_FIRMWARE_UPDATE_FAILED);
        }
        else {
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

    public interface Callback extends Command.Callback{
        void firmwareUpdateEnded();
    }
}
