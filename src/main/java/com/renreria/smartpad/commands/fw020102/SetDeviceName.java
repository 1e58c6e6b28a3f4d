/*
 * Sets the pad's device name by encoding it as UTF-8 and splitting it, in the constructor, into
 * one or two packets. Each packet carries a tag byte, a length byte and up to 18 name bytes.
 * getCommandPacketsCount reports how many packets exist and getCommandBytes returns one by index.
 * An ACK completes the command and calls onDeviceNameSet. A NACK maps codes 1 and 2 to invalid
 * data and invalid state, and any other reply fails with ERROR_UNKNOWN.
 */
package com.renreria.smartpad.commands.fw020102;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SetDeviceName extends SmartPadCommand {

    private static final int DATA_OFFSET = 2;
    private Callback callback;
    private byte[] name;
    private int packetsCount;
    ArrayList<byte[]> packets = new ArrayList<>();

    /**
     * Builds every packet up front; bytes beyond the first 36 of the encoded name are never placed
     * in a packet.
     */
    public SetDeviceName(String nameString, Callback callback) throws UnsupportedEncodingException {

        super(callback);
        this.callback = callback;
        name = nameString.getBytes("UTF-8"); //dynamic length
        // names of 18 bytes or more are split into two packets of at most 18 data bytes each
        packetsCount = name.length >= 18? 2 : 1;
        int remainingNameLength = name.length;
        for(int i = 0; i < packetsCount; i++) {
            // Worked cases: a 20-byte name gives packets of 18 and 2 bytes. An 18-byte name gives
            // 18 and then 0, the second being a bare 2-byte header. An empty name gives one
            // header-only packet with length 0.
            int packetLength = (remainingNameLength > 18)? 18 : remainingNameLength;
            byte[] nameCommand = new byte[packetLength + 2];
            nameCommand[0] = Protocol.TAG_SET_DEVICE_NAME;
            // The length byte counts only the name bytes, not the 2-byte header.
            nameCommand[1] = (byte) (packetLength);
            // Packet i starts at name offset i * 18, which holds because the first packet always
            // takes the full 18 bytes when a second packet exists.
            System.arraycopy(name, i * 18, nameCommand, DATA_OFFSET, packetLength);
            packets.add(nameCommand);
            remainingNameLength -= packetLength;
        }
    }

    @Override
    public int getCommandPacketsCount() {
        return packetsCount;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        byte[] returnValue = null;
        // Indexes at or past packetsCount return null rather than throwing.
        if(packetIndex >= packetsCount){
            returnValue = null;
        } else {
            CommandLogger.logCommand(this.getClass().getSimpleName(), packets.get(packetIndex));
            returnValue = packets.get(packetIndex);
        }
        return returnValue;
    }

    @Override
    public void onResponse(byte[] bytes) {
        if(ResponseParser.equals(bytes, Protocol.RESPONSE_ACKNOWLEDGED)) {
            CommandLogger.logResponse(this.getClass().getSimpleName(), bytes, true, "ACK");
            setState(STATE_COMPLETED);
            callback.onDeviceNameSet();
        } else if (ResponseParser.isNACK(bytes)) {
            SmartPadError error = SmartPadError.ERROR_UNKNOWN;
            String errorMsg = "";
            switch (ResponseParser.getNACKErrorCode(bytes))
            {
                case 1:
                    errorMsg += "ERROR_GENERAL – the central has sent invalid name data";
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
    }

    public interface Callback extends Command.Callback {
        void onDeviceNameSet();
    }
}
