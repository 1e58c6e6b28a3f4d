/*
 * Asks for the version of one firmware part by appending a selector byte, 0 for BLE or 1 for MCU,
 * to the version request. A reply is accepted only when its tag is TAG_FIRMWARE_VERSION and its
 * length byte is 9. Its type byte then chooses which FirmwareType is reported, and decodeVersion
 * turns the following bytes into a string of hexadecimal digits. A wrong tag or length fails the
 * command with ERROR_UNKNOWN.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.FirmwareType;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;

public class GetDeviceFirmwareVersionCommand extends SmartPadCommand {

    /**
     * Indexed directly by each version byte, so each byte must hold one digit from 0 to 15, or
     * charAt throws; for example, bytes 1, 0, 10 give "10A".
     */
    private static final String CHARACTER_MAP = "0123456789ABCDEF";

    private static final int TAG_POSITION = 0;
    private static final int DATA_LENGTH_POSITION = 1;
    private static final int FIRMWARE_TYPE_POSITION = 2;
    private static final int FIRMWARE_DATA_START_POSITION = 3;
    private static final int FIRMWARE_TYPE_LENGTH = 1;
    private Callback callback;
    private FirmwareType type;

    public GetDeviceFirmwareVersionCommand(FirmwareType type, Callback callback) {
        super(callback);
        this.callback = callback;
        this.type = type;
    }

    @Override
    protected String getUID() {
        return this.getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        // The selector goes right after the request constant; a type other than BLE or MCU leaves
        // it at the array's initial 0, the same as BLE.
        byte[] command = new byte[Protocol.REQUEST_GET_DEVICE_FIRMWARE_VERSION.length + FIRMWARE_TYPE_LENGTH];
        System.arraycopy(Protocol.REQUEST_GET_DEVICE_FIRMWARE_VERSION, 0, command, 0, Protocol.REQUEST_GET_DEVICE_FIRMWARE_VERSION.length);
        if(type == FirmwareType.BLE)
            command[Protocol.REQUEST_GET_DEVICE_FIRMWARE_VERSION.length] = 0;
        else if(type == FirmwareType.MCU)
            command[Protocol.REQUEST_GET_DEVICE_FIRMWARE_VERSION.length] = 1;
        CommandLogger.logCommand(getClass().getSimpleName(), command);
        return command;
    }

    @Override
    public void onResponse(byte[] response) {

        if(response[TAG_POSITION] == Protocol.TAG_FIRMWARE_VERSION && response[DATA_LENGTH_POSITION] == 0x09) {
            String version = decodeVersion(response);
            // A type byte other than 0 or 1 matches no case, so neither the state nor the callback
            // changes.
            switch(response[FIRMWARE_TYPE_POSITION]) {
                case 0x00:
                    CommandLogger.logResponse(getClass().getSimpleName(), response, true, "BLE Firmware Version = " + version);
                    setState(STATE_COMPLETED);
                    callback.onDeviceFirmwareVirsionReceived(FirmwareType.BLE, version);
                    break;
                case 0x01:
                    CommandLogger.logResponse(getClass().getSimpleName(), response, true, "MCU Firmware Version = " + version);
                    setState(STATE_COMPLETED);
                    callback.onDeviceFirmwareVirsionReceived(FirmwareType.MCU, version);
                    break;
            }
        }else {
            setState(STATE_FAILED);
            callback.onError(SmartPadError.ERROR_UNKNOWN);
        }
    }

    private String decodeVersion(byte[] data) {
        // The length byte also counts the type byte, so 9 leaves 8 characters read from bytes 3 to
        // 10; the reply must be at least 11 bytes long.
        int length = data[DATA_LENGTH_POSITION] - 1;
        char[] chars = new char[length];
        for(int i = 0; i < chars.length; i++) {
            chars[i] = CHARACTER_MAP.charAt(data[i + FIRMWARE_DATA_START_POSITION]);
        }
        return new String(chars);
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
        void onDeviceFirmwareVirsionReceived(FirmwareType type, String version);
    }

}
