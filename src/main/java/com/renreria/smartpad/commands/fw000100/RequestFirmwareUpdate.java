/*
 * Sends the fixed update request and sorts the reply into one of three cases. A reply that matches
 * the ACK completes the command and calls firmwareUpdateRequestCompleted. A NACK fails it with an
 * error mapped from its code, and any other reply fails it as ERROR_UNKNOWN. A failed send marks
 * the command failed without calling the callback.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

/**
 * Asks the device whether it takes a firmware update now. It expects an ACK, or a NACK that
 * carries an error code.
 */
public class RequestFirmwareUpdate extends SmartPadCommand {
    private Callback callback;

    public RequestFirmwareUpdate(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return this.getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        // packetIndex is ignored, and the same request bytes are returned each time.
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.REQUEST_FIRMWARE_UPDATE);
        return Protocol.REQUEST_FIRMWARE_UPDATE;
    }

    @Override
    public void onResponse(byte[] response) {
        if(ResponseParser.equals(response, Protocol.RESPONSE_ACKNOWLEDGED)) {
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "ACK");
            setState(STATE_COMPLETED);
            callback.firmwareUpdateRequestCompleted();
        }
        else if(ResponseParser.isNACK(response)) {
            SmartPadError smartPadError = SmartPadError.ERROR_UNKNOWN;
            // Only NACK code 2 is mapped, to ERROR_INVALID_STATE. Every other code, 1 included, is
            // reported as ERROR_UNKNOWN.
            if (ResponseParser.getNACKErrorCode(response) == 2) {
                smartPadError = SmartPadError.ERROR_INVALID_STATE;
            }
            CommandLogger.logResponse(getClass().getSimpleName(), response, false, "NACK " + smartPadError);
            setState(STATE_FAILED);
            callback.onError(smartPadError);
        }
        else {
            // A reply that is neither ACK nor NACK counts as a protocol failure.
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
        void firmwareUpdateRequestCompleted();
    }
}
