/*
 * Requests the device name, which may arrive split over several tagged packets. Each packet's
 * payload is appended to nameBuffer, and the first packet shorter than 20 bytes ends the name. The
 * name is then decoded and passed to onDeviceNameReceived, or reported as
 * ERROR_DEVICE_NAME_IS_EMPTY when no bytes were gathered. NACKs and packets without the tag fail
 * the command through onError.
 */
package com.renreria.smartpad.commands.fw020102;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

import java.io.ByteArrayOutputStream;

public class GetDeviceName extends SmartPadCommand{

    private Callback callback;

    /**
     * Holds the decoded name once the last packet arrives; it is empty until then.
     */
    private String deviceName = "";
    /**
     * Collects payload bytes across packets; it is created once, in the constructor.
     */
    private ByteArrayOutputStream nameBuffer;

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    public GetDeviceName(Callback callback) {
        super(callback);
        this.callback = callback;
        nameBuffer = new ByteArrayOutputStream();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.REQUEST_GET_DEVICE_NAME_FW020102);

        return Protocol.REQUEST_GET_DEVICE_NAME_FW020102;
    }

    @Override
    public void onResponse(byte[] response) {
        // This is read before the tag check, so every response needs at least two bytes. As a
        // signed byte, a length byte of 0x80 or more reads as negative (0x90 is -112), and that
        // packet is skipped without a state change.
        int dataLength = response[1];
        if (ResponseParser.getResponseTag(response) == Protocol.TAG_DEVICE_NAME) {
            if(dataLength >= 0) {
                // a packet shorter than 20 bytes carries the last part of the name
                boolean isLast = response.length < 20;
                // The payload starts at offset 2, and dataLength must fit within the packet,
                // otherwise ByteArrayOutputStream.write throws IndexOutOfBoundsException. For
                // example, a 20-byte packet with length 18 followed by a 7-byte packet with length
                // 5 yields a 23-byte name.
                nameBuffer.write(response, 2, dataLength);
                // A tagged packet of 20 bytes or more leaves the command waiting for a further
                // packet.
                if(isLast) {
                    // The bytes are decoded with the platform default charset.
                    deviceName = new String(nameBuffer.toByteArray());
                    CommandLogger.logResponse(getClass().getSimpleName(), response, true, "Device Name = " + deviceName);
                    if (deviceName.isEmpty()) {
                        CommandLogger.logError(getClass().getSimpleName(), response, "PROTOCOL FAILURE");
                        setState(STATE_FAILED);
                        callback.onError(SmartPadError.ERROR_DEVICE_NAME_IS_EMPTY);
                    } else {
                        setState(STATE_COMPLETED);
                        callback.onDeviceNameReceived(deviceName);
                    }
                }

            }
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

    public interface Callback extends Command.Callback {
        void onDeviceNameReceived(String deviceName);
    }
}
