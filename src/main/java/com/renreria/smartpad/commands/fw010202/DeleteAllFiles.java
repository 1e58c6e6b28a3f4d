/*
 * Asks the peripheral to erase its stored files by sending a fixed format-memory command, then
 * turns the reply into a callback. getCommandBytes supplies the bytes, and the sending layer
 * reports delivery through onCommandSent or onCommandSendFailed. onResponse sorts the reply into
 * an acknowledgement, a NACK or anything else, and it sets the final state before it calls the
 * callback.
 */
package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

/**
 * Use this command to delete all the saved <b>.isf</b> files from memory. If the operation is
 * successful the peripheral will reply with <b>RESPONSE_ACKNOWLEDGED</b> (in this case
 * {@link Callback#onComplete()} is triggered) or with <b>ERROR_INVALID_STATE</b> (in this case
 * {@link Callback#onError(SmartPadError)} is triggered).
 */
public class DeleteAllFiles extends SmartPadCommand {
    private Callback callback;

    public DeleteAllFiles(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    /**
     * Returns the fully qualified class name, so every DeleteAllFiles instance shares one UID.
     */
    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        // packetIndex is ignored. The command is one fixed array, returned as it is rather than
        // copied, so callers must not change it.
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.COMMAND_FORMAT_MEMORY);
        return Protocol.COMMAND_FORMAT_MEMORY;
    }

    @Override
    public void onResponse(byte[] response) {
        if (ResponseParser.equals(response, Protocol.RESPONSE_ACKNOWLEDGED)) {
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "ACK");
            setState(STATE_COMPLETED);
            callback.onComplete();
        } else if (ResponseParser.isNACK(response)) {
            // Stays ERROR_UNKNOWN for any NACK code other than 2.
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


            // State is set before the callback, so the callback already sees the command as
            // failed.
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
        // A failed send only marks the state, and this method calls no callback, so the
        // application hears nothing from this path.
        setState(STATE_FAILED);
    }

    @Override
    public void onCommandSent() {
        CommandLogger.logSent(getClass().getSimpleName());
        setState(2);
    }

    public interface Callback extends Command.Callback {
        public void onComplete();
    }
}
