/*
 * Asks the device to begin a firmware update with a fixed request and sorts the reply three ways.
 * An acknowledgement completes the command and calls firmwareUpdateStarted. A NACK is mapped from
 * its error code to a SmartPadError, logged with a readable message and reported as failed. Any
 * other reply is a protocol failure reported as ERROR_UNKNOWN.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

public class FirmwareUpdateStart extends SmartPadCommand{
    private Callback callback;

    public FirmwareUpdateStart(Callback callback){
        super(callback);
        this.callback  = callback;
    }

    @Override
    protected String getUID(){return this.getClass().getName();}

    @Override
    public byte[] getCommandBytes(int packetIndex){
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.REQUEST_FIRMWARE_UPDATE_START);
        return Protocol.REQUEST_FIRMWARE_UPDATE_START;
    }

    @Override
    public void onResponse(byte[] response) {
        if(ResponseParser.equals(response, Protocol.RESPONSE_ACKNOWLEDGED)) {
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "ACK");
            setState(STATE_COMPLETED);
            callback.firmwareUpdateStarted();
        }
        else if(ResponseParser.isNACK(response)) {
            // These defaults hold for any code without its own case, so an unknown code still
            // reports ERROR_UNKNOWN with the "Unimplemented Error Code" message.
            SmartPadError smartPadError = SmartPadError.ERROR_UNKNOWN;
            String message = "";

            // Only code 2 has its own mapping: a NACK with code 2 gives ERROR_INVALID_STATE, while
            // code 5, for example, falls to the default.
            switch (ResponseParser.getNACKErrorCode(response)){
                case 2://Error_code:00000002
                    message += "ERROR_INVALID_STATE - the command has been used in an incorrect operational mode";
                    smartPadError = SmartPadError.ERROR_INVALID_STATE;
                    break;
                default:
                    message += "Unimplemented Error Code";
                    break;
            }

            CommandLogger.logResponse(getClass().getSimpleName(), response, false, "NACK "+message);

            // Every NACK fails the command, whatever its code.
            setState(STATE_FAILED);
            callback.onError(smartPadError);
        }
        else {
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

    public interface Callback extends Command.Callback{
        void firmwareUpdateStarted();
    }
}
