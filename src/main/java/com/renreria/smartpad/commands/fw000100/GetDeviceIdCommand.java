/*
 * Requests the device identifier. A reply tagged TAG_DEVICE_ID with length byte 8 is rendered as
 * uppercase hex, two digits per byte from index 2 on, and passed to onDeviceIdReceived. Any other
 * tag or length logs a protocol failure and reports ERROR_UNKNOWN.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;

public class GetDeviceIdCommand extends SmartPadCommand {

    private static final int TAG_POSITION = 0;
    private static final int DATA_LENGTH_POSITION = 1;

    private Callback callback;

    public GetDeviceIdCommand(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return this.getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.REQUEST_GET_DEVICE_ID);
        return Protocol.REQUEST_GET_DEVICE_ID;
    }

    @Override
    public void onResponse(byte[] response) {
        // The reply must have at least two bytes for the tag and length check.
        if(response[TAG_POSITION] == Protocol.TAG_DEVICE_ID && response[DATA_LENGTH_POSITION] == 0x08) {
            StringBuilder deviceID = new StringBuilder();
            // The loop runs to the end of the reply, not just the 8 bytes the length byte names,
            // so a 10-byte reply gives 16 characters and any extra trailing bytes are appended
            // too. %02X prints each byte unsigned: bytes 0A and FF give "0AFF".
            for(int i = 2; i < response.length; i++)
                deviceID.append(String.format("%02X", response[i]));
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "Device ID = " + deviceID);
            setState(STATE_COMPLETED);
            callback.onDeviceIdReceived(deviceID.toString());
        }else {
            CommandLogger.logError(getClass().getSimpleName(), response, "PROTOCOL FAILURE");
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

    public interface Callback extends Command.Callback {
        void onDeviceIdReceived(String deviceID);
    }
}
