/*
 * Sends the fixed reset-to-defaults request and waits for a plain acknowledgement. onResponse
 * checks the reply against Protocol.RESPONSE_ACKNOWLEDGED for success and maps a NACK to an error.
 * Any other reply is logged as a protocol failure and reported as ERROR_UNKNOWN. In each of these
 * three cases the command state is set before the callback is called.
 */
package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

public class ResetToDefaults extends SmartPadCommand {

    private ResetToDefaults.Callback callback;

    public ResetToDefaults(ResetToDefaults.Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        // The Protocol array is returned as it is, so packetIndex plays no part and every call
        // yields the same single packet.
        CommandLogger.logCommand(this.getClass().getSimpleName(), Protocol.COMMAND_RESET_TO_DEFAULTS);
        return Protocol.COMMAND_RESET_TO_DEFAULTS;
    }

    @Override
    public void onResponse(byte[] bytes) {
        // Success is decided by ResponseParser.equals against the acknowledgement constant, not by
        // reading a tag and a length as the query commands do.
        if (ResponseParser.equals(bytes, Protocol.RESPONSE_ACKNOWLEDGED)) {
            CommandLogger.logResponse(this.getClass().getSimpleName(), bytes, true, "ACK");
            setState(STATE_COMPLETED);
            callback.onResetSuccessful();

        } else if (ResponseParser.isNACK(bytes)) {

            SmartPadError smartPadError = SmartPadError.ERROR_UNKNOWN;
            String message = "";

            // Only code 2, the wrong operating mode, gets its own error; every other code stays
            // ERROR_UNKNOWN.
            switch (ResponseParser.getNACKErrorCode(bytes)) {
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
            // Neither the acknowledgement nor a NACK: the reply is logged as a protocol failure
            // and the caller gets ERROR_UNKNOWN.
            CommandLogger.logError(this.getClass().getSimpleName(), bytes, "Error Protocol Failure");
            setState(STATE_FAILED);
            callback.onError(SmartPadError.ERROR_UNKNOWN);
        }
    }

    @Override
    public void onCommandSendFailed() {
        // Logs and marks the command failed; no callback method is called from here.
        CommandLogger.logSendFailed(this.getClass().getSimpleName());
        setState(STATE_FAILED);
    }

    @Override
    public void onCommandSent() {
        CommandLogger.logSent(this.getClass().getSimpleName());
        setState(2);
    }

    /**
     * Implementers also receive onError from Command.Callback, which covers both NACK replies and
     * replies that cannot be read.
     */
    public interface Callback extends Command.Callback {
        void onResetSuccessful();
    }
}
