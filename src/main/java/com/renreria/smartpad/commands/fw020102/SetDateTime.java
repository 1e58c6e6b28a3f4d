/*
 * Sends the pad a date and time as one 8-byte packet: a fixed two-byte header followed by a 48-bit
 * timestamp built from the millisecond value given at construction. Only an exact ACK reply
 * completes the command and calls onDateTimeSet. A NACK maps code 1 to invalid sent data, code 2
 * to invalid state and other codes to ERROR_UNKNOWN, and any other reply fails with ERROR_UNKNOWN.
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

public class SetDateTime extends SmartPadCommand {

    public interface Callback extends Command.Callback{
        void onDateTimeSet();
    }

    private Callback callback;
    /**
     * Timestamp in milliseconds; it is encoded anew on each getCommandBytes call, so repeated
     * calls build identical packets.
     */
    private long dateInMilis;


    public SetDateTime(long dateInMilis, Callback callback) {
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
        byte[] dateBytes = ByteUtils.gateDateUxTimestamp48(dateInMilis);
        byte[] bytes = new byte[]{-74, (byte) 0x06, 0, 0, 0, 0, 0, 0};
        // The timestamp occupies bytes 2 to 7, so dateBytes must be at most 6 bytes or arraycopy
        // throws IndexOutOfBoundsException.
        System.arraycopy(dateBytes, 0, bytes, 2, dateBytes.length);
        // Decodes the encoded bytes back into milliseconds only for the log message, so the log
        // can set the input beside what the packet carries.
        long timeStamp = ByteUtils.uxTimestamp48ToDateInMilis(bytes, 2);
        Date date = new Date(timeStamp);
        CommandLogger.logCommand(this.getClass().getSimpleName(), bytes, "Set date to: " + dateInMilis +  " = " + date);
        return bytes;
    }

    @Override
    public void onResponse(byte[] bytes) {
        // The state is set to completed before the callback runs, so the callback already sees the
        // finished state.
        if(ResponseParser.equals(bytes, Protocol.RESPONSE_ACKNOWLEDGED)) {
            CommandLogger.logResponse(this.getClass().getSimpleName(), bytes, true, "ACK");
            setState(STATE_COMPLETED);
            callback.onDateTimeSet();
        } else if (ResponseParser.isNACK(bytes)) {
            SmartPadError error = SmartPadError.ERROR_UNKNOWN;
            String errorMsg = "";
            switch (ResponseParser.getNACKErrorCode(bytes))
            {
                case 1:
                    errorMsg += "ERROR_GENERAL – the central has sent invalid date";
                    error = SmartPadError.ERROR_SENT_DATA_IS_NOT_VALID;
                    break;
                case 2:
                    errorMsg += "ERROR_INVALID_STATE - the command has been used in an incorrect operational mode";
                    error = SmartPadError.ERROR_INVALID_STATE;
                    break;
                default:
                    errorMsg += "Unimplemented Error Code";
                    break;
            }
            CommandLogger.logResponse(this.getClass().getSimpleName(), bytes, false, "NACK " + errorMsg);
            setState(STATE_FAILED);
            callback.onError(error);
        } else {
            CommandLogger.logError(this.getClass().getSimpleName(), bytes, "Error Protocol Failure");
            setState(STATE_FAILED);
            callback.onError(SmartPadError.ERROR_UNKNOWN);
        }
    }

    @Override
    public void onCommandSendFailed() {
        CommandLogger.logSendFailed(this.getClass().getSimpleName());
        setState(STATE_FAILED);
    }

    @Override
    public void onCommandSent() {
        CommandLogger.logSent(this.getClass().getSimpleName());
        setState(2);
    }
}
