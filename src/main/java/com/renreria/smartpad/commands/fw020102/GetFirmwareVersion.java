/*
 * Requests the version string of one firmware, BLE or MCU, chosen at construction. getCommandBytes
 * appends a selector byte to the base command. onResponse checks for the firmware-version tag with
 * a nine-byte payload and reads the type byte echoed in the response. decodeVersion turns the rest
 * of the payload into a string, which goes to onFirmwareVirsionReceived with the matching type.
 */
package com.renreria.smartpad.commands.fw020102;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.FirmwareType;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

public class GetFirmwareVersion  extends SmartPadCommand{

    private Callback callback;
    private FirmwareType type;

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    public GetFirmwareVersion(FirmwareType type, Callback callback) {
        super(callback);
        this.callback = callback;
        this.type = type;
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        // One extra byte is reserved after the copied base command for the firmware selector.
        byte command[] = new byte[Protocol.COMMAND_GET_FIRMWARE_VERSION.length + 1];
        System.arraycopy(Protocol.COMMAND_GET_FIRMWARE_VERSION, 0, command, 0, Protocol.COMMAND_GET_FIRMWARE_VERSION.length);

        // the last byte selects the firmware: 0 = BLE, 1 = MCU
        if (type == FirmwareType.BLE) {
            command[Protocol.COMMAND_GET_FIRMWARE_VERSION.length] = 0;
        } else if (type == FirmwareType.MCU) {
            command[Protocol.COMMAND_GET_FIRMWARE_VERSION.length] = 1;
        }
        // When type is neither BLE nor MCU, for example null, no branch runs and the selector
        // keeps the array's zero fill, so the bytes match a BLE request.
        CommandLogger.logCommand(getClass().getSimpleName(), command);
        return command;
    }

    @Override
    public void onResponse(byte[] response) {

        // A nine-byte payload is one type byte at offset 2 plus eight version bytes at offsets 3
        // to 10.
        if ((ResponseParser.getResponseTag(response) == Protocol.TAG_FIRMWARE_VERSION) && (ResponseParser.getResponseLength(response) == 9)) {
            String version = decodeVersion(response);

            // The type comes from the response, not from the requested type. A value other than 0
            // or 1 matches no case, so neither the state nor the callback changes.
            switch (response[FIRMWARE_TYPE_POSITION]) {
                case 0:
                    CommandLogger.logResponse(getClass().getSimpleName(), response, true, "BLE Firmware Version = " + version);
                    setState(STATE_COMPLETED);
                    callback.onFirmwareVirsionReceived(FirmwareType.BLE, version);
                    break;

                case 1:
                    CommandLogger.logResponse(getClass().getSimpleName(), response, true, "MCU Firmware Version = " + version);
                    setState(STATE_COMPLETED);
                    callback.onFirmwareVirsionReceived(FirmwareType.MCU, version);
                    break;
            }

        } else if (ResponseParser.isNACK(response)) {
            int errorCode = ResponseParser.getNACKErrorCode(response);
            SmartPadError error;
            String errorMessage = "";
            switch (errorCode) {
                // Code 1 is reported as an unsupported firmware type rather than as a generic
                // error.
                case 1: //0x01
                    errorMessage += "ERROR_GENERAL – the requested peripheral’s type is invalid or unsupported";
                    error = SmartPadError.ERROR_UNSUPPORTED_FIRMWARE_TYPE;
                    break;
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
            CommandLogger.logError(getClass().getSimpleName(), response, "Error");
            setState(STATE_FAILED);
            callback.onError(SmartPadError.ERROR_UNKNOWN);
        }
    }

    /**
     * The version length is the payload length minus the one type byte, so the checked length of 9
     * gives 8 characters. Each byte is cast straight to char, so bytes below 0x80 keep their code
     * point, while a byte such as 0xFF sign-extends to U+FFFF.
     */
    private String decodeVersion(byte[] data) {
        int versionLength = data[DATA_LENGTH_POSITION] - FIRMWARE_TYPE_LENGTH;
        char[] version = new char[versionLength];
        for (int i = 0; i < versionLength; i++) {
            version[i] = (char) data[FIRMWARE_DATA_START_POSITION + i];
        }
        return new String(version);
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


    /**
     * The type passed back is the one the device reported in its response.
     */
    public interface Callback extends Command.Callback {

        void onFirmwareVirsionReceived(FirmwareType type, String version);
    }

    /**
     * Response offsets: the length at 1, the type at 2 and the version text from 3.
     */
    private static final int FIRMWARE_TYPE_POSITION = 2;
    private static final int DATA_LENGTH_POSITION = 1;
    private static final int FIRMWARE_DATA_START_POSITION = 3;
    private static final int FIRMWARE_TYPE_LENGTH = 1;
    private static final String CHARACTER_MAP = "0123456789ABCDEF";


}
