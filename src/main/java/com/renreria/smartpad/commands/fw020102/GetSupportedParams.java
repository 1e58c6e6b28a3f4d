/*
 * Requests the pad's supported parameters and rebuilds the reply, which may span several tagged
 * response packets, into a map from a 16-bit parameter id to a 32-bit value. Each response
 * carrying the supported-params tag is kept in the packets list. A packet whose declared length is
 * below 18 marks the end: the payloads are then joined, cut into 6-byte records and handed to the
 * callback. A NACK maps error codes 1 and 2 to specific errors and any other code to
 * ERROR_UNKNOWN. Any other reply fails the command.
 */
package com.renreria.smartpad.commands.fw020102;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.DeviceMode;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.DataReader;
import com.renreria.smartpad.utils.ResponseParser;

import java.util.ArrayList;
import java.util.TreeMap;

public class GetSupportedParams extends SmartPadCommand {


    /**
     * Payload bytes in a full packet; a declared length of exactly 18 means more packets follow.
     */
    private static final short MAX_PACKET_LENGTH = 18;
    private DeviceMode deviceMode;

    public interface Callback extends Command.Callback{
        void onSupportedParametersReceived(TreeMap<Short,Integer> supportedParams);
    }

    private Callback callback;

    public GetSupportedParams(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        CommandLogger.logCommand(this.getClass().getSimpleName(), Protocol.COMMAND_GET_SUPPORTED_PARAMS);
        return Protocol.COMMAND_GET_SUPPORTED_PARAMS;
    }
    /**
     * Holds the raw packets, headers included, received since the last completed assembly; they
     * are joined in arrival order.
     */
    ArrayList<byte[]> packets = new ArrayList<>();

    @Override
    public void onResponse(byte[] bytes) {
        if(ResponseParser.getResponseTag(bytes) == Protocol.TAG_SUPPORTED_PARAMS) {
            short len = ResponseParser.getResponseLength(bytes);
            CommandLogger.logResponse(this.getClass().getSimpleName(), bytes, true, "--");
            packets.add(bytes);
            if(len < MAX_PACKET_LENGTH) {
                // Every packet but the last counts as full, so three packets ending with length 6
                // give 2 * 18 + 6 = 42 bytes. A payload of exactly 36 bytes completes only once a
                // further packet with length below 18, such as 0, arrives.
                int fullLength = Math.max(0, (packets.size() - 1) * MAX_PACKET_LENGTH + len);
                byte[] fullBuffer = new byte[fullLength];
                int offset = 0;
                for(byte[] buffer : packets) {
                    // Skips the 2-byte tag and length header of each packet and clamps the copy to
                    // the space still free in fullBuffer.
                    int count = Math.min(Math.max(buffer.length - 2, 0), fullLength - offset);
                    if(count > 0) {
                        System.arraycopy(buffer, 2, fullBuffer, offset, count);
                        offset += count;
                    }
                }
                DataReader reader = new DataReader(fullBuffer);
                TreeMap<Short,Integer> supportedParams = new TreeMap<>();
                // Each record is a ushort id followed by a uint value, read in that order because
                // Java evaluates the put arguments left to right. For example, 42 bytes give 7
                // records, and trailing bytes short of a full record are ignored. A repeated id
                // keeps the later value.
                for (int i = 0; i < fullBuffer.length/6 ; i++) {
                    supportedParams.put((short) reader.readUShort(), reader.readUInt());
                }
                CommandLogger.logResponse(this.getClass().getSimpleName(), null, true, "++" + supportedParams);
                setState(STATE_COMPLETED);
                callback.onSupportedParametersReceived(supportedParams);
                packets.clear();
            }

        } else if (ResponseParser.isNACK(bytes)) {
            SmartPadError error = SmartPadError.ERROR_UNKNOWN;
            String errorMsg = "";
            switch (ResponseParser.getNACKErrorCode(bytes))
            {
                case 1:
                    errorMsg += "ERROR_GENERAL – the requested command cannot be executed for any reason";
                    error = SmartPadError.ERROR_DEVICE_CANNOT_PROCESS_THE_COMMAND;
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
