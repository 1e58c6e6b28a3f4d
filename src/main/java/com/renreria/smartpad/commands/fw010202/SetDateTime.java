/*
 * Sets the device clock from a millisecond timestamp given at construction and waits for an
 * acknowledgement. The timestamp is stored unchanged and is only converted to bytes, by
 * ByteUtils.getDate, when getCommandBytes builds the request, so each call rebuilds the same
 * eight-byte packet. onResponse treats the acknowledgement as success, maps NACK codes 1 and 2 to
 * specific errors, and reports anything else as ERROR_UNKNOWN. It sets the state before each
 * callback.
 */
package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.ByteUtils;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

public class SetDateTime extends SmartPadCommand {

    private SetDateTime.Callback callback;

    /**
     * Kept as given and encoded only when the request is built; the raw value is also written to
     * the log.
     */
    private long dateInMilis;

    public SetDateTime(long dateInMilis, SetDateTime.Callback callback) {
        super(callback);
        this.callback = callback;
        this.dateInMilis = dateInMilis;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {

        byte[] date = ByteUtils.getDate(dateInMilis);
        // The packet is two header bytes followed by the first six bytes from getDate. The second
        // header byte, 6, equals the number of date bytes that follow, the same tag-then-length
        // layout that SetDeviceName builds. If getDate returns fewer than six bytes, this line
        // throws ArrayIndexOutOfBoundsException.
        byte[] command = new byte[]{(byte) 0xB6, (byte) 0x06, date[0], date[1], date[2], date[3], date[4], date[5]};

        CommandLogger.logCommand(this.getClass().getSimpleName(), command, "Set date to: " + dateInMilis);

        return command;
    }

    @Override
    public void onResponse(byte[] bytes) {
        if (ResponseParser.equals(bytes, Protocol.RESPONSE_ACKNOWLEDGED)) {
            CommandLogger.logResponse(this.getClass().getSimpleName(), bytes, true, "ACK");
            setState(STATE_COMPLETED);
            callback.onDateTimeSet();

        } else if (ResponseParser.isNACK(bytes)) {

            SmartPadError smartPadError = SmartPadError.ERROR_UNKNOWN;
            String message = "";

            switch (ResponseParser.getNACKErrorCode(bytes)) {
                // Code 1 means the device rejected the date itself and is reported as
                // ERROR_SENT_DATA_IS_NOT_VALID; code 2 means the wrong operating mode.
                case 1:
                    message += "ERROR_GENERAL – the central has sent invalid date";
                    smartPadError = SmartPadError.ERROR_SENT_DATA_IS_NOT_VALID;
                    break;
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
            // An unrecognised reply is logged as a protocol failure and reported as ERROR_UNKNOWN.
            CommandLogger.logError(this.getClass().getSimpleName(), bytes, "Error Protocol Failure");
            setState(STATE_FAILED);
            callback.onError(SmartPadError.ERROR_UNKNOWN);
        }
    }

    @Override
    public void onCommandSendFailed() {
        // Only logs and marks the command failed; the callback is not called here.
        CommandLogger.logSendFailed(this.getClass().getSimpleName());
        setState(STATE_FAILED);
    }

    @Override
    public void onCommandSent() {
        CommandLogger.logSent(this.getClass().getSimpleName());
        setState(2);
    }

    public interface Callback extends Command.Callback {
        void onDateTimeSet();
    }
}
