/*
 * Asks the peripheral to remove its oldest stored file and reports the outcome through the
 * callback. The request is one fixed byte array. onResponse first matches the reply against the
 * acknowledgement. It then maps NACK codes 1 and 2 to no files in memory and invalid state, and
 * any other reply to an unknown error. Each reply branch sets the command state before the
 * callback fires, and a failed send only changes state.
 */
package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

/**
 * Use this command to delete the oldest <b>.isf</b> file from memory. If the operation is
 * successful the peripheral will reply with <b>RESPONSE_ACKNOWLEDGED</b> (in this case
 * {@link Callback#onOldestFileDeleted()} is triggered) or with <b>ERROR_INVALID_STATE</b>,
 * <b>ERROR_GENERAL</b> (in this case {@link Callback#onError(SmartPadError)} is triggered).
 * <b>ERROR_GENERAL</b> means that there are no files in the peripheral's memory.
 */
public class DeleteOldestFile extends SmartPadCommand {
    private Callback callback;

    public DeleteOldestFile(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.COMMAND_DELETE_OLDEST_FILE);

        // Returns the same array on every call, whatever packetIndex is, and it is not copied
        // here.
        return Protocol.COMMAND_DELETE_OLDEST_FILE;
    }

    @Override
    public void onResponse(byte[] response) {
        // Only a reply equal to the acknowledgement bytes counts as success; any other non-NACK
        // reply falls to the final branch.
        if (ResponseParser.equals(response, Protocol.RESPONSE_ACKNOWLEDGED)) {
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "RESPONSE_ACKNOWLEDGED");

            setState(STATE_COMPLETED);
            callback.onOldestFileDeleted();
        } else if (ResponseParser.isNACK(response)) {
            // Defaults to ERROR_UNKNOWN, so a NACK with an unlisted code, for example 6, still
            // reaches onError.
            SmartPadError error = SmartPadError.ERROR_UNKNOWN;
            String errorMsg = "";

            switch (ResponseParser.getNACKErrorCode(response)) {
                case 1:
                    // Code 1 maps to a different error in the other commands, so each command
                    // keeps its own mapping of NACK codes.
                    errorMsg += "ERROR_GENERAL \u2013 there are currently no files in the peripheral\u2019s memory";
                    error = SmartPadError.ERROR_NO_FILES_IN_MEMORY;
                    break;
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
        // A failed send sets only the state, and no error callback runs from here.
        setState(STATE_FAILED);
    }

    @Override
    public void onCommandSent() {
        CommandLogger.logSent(getClass().getSimpleName());
        setState(2);
    }

    public interface Callback extends Command.Callback {
        public void onOldestFileDeleted();
    }
}
