/*
 * Sends one chunk of a device name as a tag-length-data packet and waits for an acknowledgement.
 * The chunk bytes, and a flag saying whether it is the last chunk, are fixed at construction.
 * getCommandBytes builds the packet from them and adds an end marker after the data only for the
 * last chunk. SetDevicenNameCommandChain creates one or two of these commands to send a name that
 * is split across packets.
 */
package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

public class SetDeviceName extends SmartPadCommand {

    private byte[] name;
    private SetDeviceName.Callback callback;

    /**
     * Appended after the data of the final chunk only.
     */
    private static final byte NAME_END = (byte) 0x0A;
    /**
     * The name bytes start at index 2, after the tag and the length byte.
     */
    private static final int DATA_OFFSET = 2;
    private boolean isEndOfName;

    public SetDeviceName(byte[] name, boolean endOfName, SetDeviceName.Callback callback) {
        super(callback);
        this.callback = callback;
        isEndOfName = endOfName;
        this.name = name;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        // The total size is the name bytes plus the tag and the length byte, plus one more for the
        // end marker. For a 5-byte final chunk this gives 5 + 3 = 8 bytes, with length byte 6 and
        // the marker at index 7. An 18-byte chunk that is not the last gives 20 bytes with length
        // byte 18.
        byte[] command = new byte[name.length + (isEndOfName ? 3 : 2)];
        command[0] = Protocol.TAG_SET_DEVICE_NAME;
        // The length byte counts everything after the first two bytes, including the end marker
        // when there is one.
        command[1] = (byte) (name.length + (isEndOfName ? 3 : 2) - 2);
        System.arraycopy(name, 0, command, DATA_OFFSET, name.length);
        // Only the last chunk carries the marker, so the earlier chunk is sent without one.
        if (isEndOfName) command[command.length - 1] = NAME_END;

        CommandLogger.logCommand(this.getClass().getSimpleName(), command);

        return command;
    }

    @Override
    public void onResponse(byte[] bytes) {
        if (ResponseParser.equals(bytes, Protocol.RESPONSE_ACKNOWLEDGED)) {
            CommandLogger.logResponse(this.getClass().getSimpleName(), bytes, true, "ACK");
            setState(STATE_COMPLETED);
            callback.onDeviceNameSet();

        } else if (ResponseParser.isNACK(bytes)) {

            SmartPadError smartPadError = SmartPadError.ERROR_UNKNOWN;
            String message = "";

            switch (ResponseParser.getNACKErrorCode(bytes)) {
                // Code 1 means the device rejected the name bytes it was sent.
                case 1:
                    message += "ERROR_GENERAL – the central has sent invalid name data";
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
            // Any other reply is logged as a protocol failure and reported as ERROR_UNKNOWN.
            CommandLogger.logError(this.getClass().getSimpleName(), bytes, "Error Protocol Failure");
            setState(STATE_FAILED);
            callback.onError(SmartPadError.ERROR_UNKNOWN);
        }
    }

    @Override
    public void onCommandSendFailed() {
        // Logs and marks the command failed without calling any callback method.
        CommandLogger.logSendFailed(this.getClass().getSimpleName());
        setState(STATE_FAILED);
    }

    @Override
    public void onCommandSent() {
        CommandLogger.logSent(this.getClass().getSimpleName());
        setState(2);
    }

    public interface Callback extends Command.Callback {
        void onDeviceNameSet();
    }
}
