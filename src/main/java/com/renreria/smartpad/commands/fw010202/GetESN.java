/*
 * Asks the pad for its electronic serial number and turns the single answer packet into a
 * callback. getCommandBytes sends the fixed request. onResponse sorts the reply three ways: an
 * ESN-tagged packet is decoded as ASCII and passed to onESNReceived, a NACK becomes an error, and
 * anything else is a protocol failure. Each branch sets a finished state before it calls back, so
 * Command.processResponse reports the command as done.
 */
package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

import java.nio.charset.Charset;

/**
 * Reads the electronic serial number of the device, sent back as ASCII text in one packet.
 */
public class GetESN extends SmartPadCommand {

    /**
     * The value starts after the tag and length bytes; for example, the answer CE 03 41 42 43
     * decodes bytes 2 to 4 as "ABC".
     */
    private static final int DATA_POSITION = 2;

    private Callback callback;

    public GetESN(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.COMMAND_GET_ESN);
        return Protocol.COMMAND_GET_ESN;
    }

    @Override
    public void onResponse(byte[] response) {
        if (ResponseParser.getResponseTag(response) == Protocol.TAG_ESN && ResponseParser.getResponseLength(response) >= 0) {
            // The length the parser reports sets how many characters are read from byte 2 onward.
            String esn = new String(response, DATA_POSITION, ResponseParser.getResponseLength(response), Charset.forName("US-ASCII"));
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "ESN = " + esn);
            // The state is set before the callback so the command is already finished if the
            // callback acts on it, for example by choosing a chain's next command.
            setState(STATE_COMPLETED);
            callback.onESNReceived(esn);
        } else if (ResponseParser.isNACK(response)) {
            SmartPadError error = SmartPadError.ERROR_UNKNOWN;
            String errorMsg = "";

            // Only code 2 (wrong mode) gets its own error; every other code keeps ERROR_UNKNOWN.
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
        // State 2 is the sent state between STATE_EXECUTING and the finished states.
        setState(2);
    }

    public interface Callback extends Command.Callback {
        public void onESNReceived(String esn);
    }
}
