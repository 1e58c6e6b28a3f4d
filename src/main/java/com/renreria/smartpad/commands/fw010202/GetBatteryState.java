/*
 * Requests the battery state from the peripheral and hands the level and charging flag to the
 * callback. getCommandBytes returns one fixed request. onResponse accepts a reply only if its tag
 * is the battery-state tag and its length field is 2, and it reads the level from byte 2 and the
 * charging flag from byte 3. A NACK with code 2 becomes ERROR_INVALID_STATE, while other NACK
 * codes and any other reply become ERROR_UNKNOWN.
 */
package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.ByteUtils;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

/**
 * Use this command to retrieve the battery state
 * 
 */
public class GetBatteryState extends SmartPadCommand {
    /**
     * Byte 3 is compared with this value alone: 0x01 gives true, while 0x00, 0x02 or any other
     * value gives false.
     */
    private static final byte CHARGING = 0x01;
    private static final byte NOT_CHARGING = 0x00;
    private Callback callback;

    public GetBatteryState(Callback callback) {
        super(callback);

        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {

        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.COMMAND_GET_BATTERY_STATE);

        return Protocol.COMMAND_GET_BATTERY_STATE;
    }

    @Override
    public void onResponse(byte[] response) {
        // Both checks must pass. A battery-state tag with any other length falls through to the
        // NACK check and, unless that matches, to ERROR_UNKNOWN.
        if ((ResponseParser.getResponseTag(response) == Protocol.TAG_BATTERY_STATE) && (ResponseParser.getResponseLength(response) == 2)) {

            // Read through bytesToUINT8 rather than as a raw Java byte, which is signed.
            int level = ByteUtils.bytesToUINT8(response, 2); // battery level
            boolean isCharging = (response[3] == CHARGING);

            CommandLogger.logResponse(getClass().getSimpleName(), response, true, " Level = " + level + " | Charging = " + isCharging);

            // State is completed before the callback, so the listener sees a finished command.
            setState(STATE_COMPLETED);
            callback.onBatteryStateReceived(level, isCharging);
        } else if (ResponseParser.isNACK(response)) {
            SmartPadError error = SmartPadError.ERROR_UNKNOWN;
            String errorMsg = "";

            switch (ResponseParser.getNACKErrorCode(response)) {
                case 2:
                    errorMsg += "ERROR_INVALID_STATE - the command has been used in an incorrect operational mode";
                    error = SmartPadError.ERROR_INVALID_STATE;
                    break;
                default:
                    errorMsg += "Unimplemented Error Code";
            }

            CommandLogger.logResponse(getClass().getSimpleName(), response, false, "NACK " + errorMsg);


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
        public void onBatteryStateReceived(int batteryLevel, boolean isCharging);
    }
}
