package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

/**
 * Use this command to force the peripheral to disconnect the central. The peripheral will reply
 * with <b>RESPONSE_ACKNOWLEDGED</b> (in this case {@link Callback#onForceDisconnect()} is triggered) or with
 * <b>ERROR_GENERAL</b> (in this case {@link Callback#onError(SmartPadError)} is triggered).
 * <p>
 * By setting a field of this command you can decide if the peripheral must keep states or go
 * idle when disconnecting.
 * </p>
 */
public class ForceDisconnect extends SmartPadCommand {
    private Callback callback;

    /**
     * Defaults to true, so unless setKeepState(false) is called the keep-state variant is sent.
     */
    private boolean keepState = true;

    public ForceDisconnect(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    public boolean getKeepState() {
        return keepState;
    }

    /**
     * A boolean field to state whether the peripheral must keep states instead of going idle.
     * Default value is <b>true</b>.
     */
    public void setKeepState(boolean keepState) {
        this.keepState = keepState;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    /**
     * keepState is read when the bytes are built, so setKeepState must run before the command is
     * sent to take effect. Each variant is a separate Protocol constant returned as is.
     */
    @Override
    public byte[] getCommandBytes(int packetIndex) {
        byte[] cmd = null;
        if (keepState) {
            cmd = Protocol.COMMAND_FORCE_DISCONNECT_AND_KEEP_STATE;
        } else {
            cmd = Protocol.COMMAND_FORCE_DISCONNECT_AND_GO_IDLE;
        }
        CommandLogger.logCommand(getClass().getSimpleName(), cmd);

        return cmd;
    }

    @Override
    public void onResponse(byte[] response) {
        // Success needs an exact match with RESPONSE_ACKNOWLEDGED; any reply that is neither that
        // nor a NACK ends as ERROR_UNKNOWN.
        if (ResponseParser.equals(response, Protocol.RESPONSE_ACKNOWLEDGED)) {
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "ACK");

            setState(STATE_COMPLETED);
            callback.onForceDisconnect();
        } else if (ResponseParser.isNACK(response)) {
            // Only code 1 is mapped, to ERROR_DEVICE_CANNOT_PROCESS_THE_COMMAND; every other NACK
            // code stays ERROR_UNKNOWN.
            SmartPadError error = SmartPadError.ERROR_UNKNOWN;
            String errorMsg = "";

            switch (ResponseParser.getNACKErrorCode(response)) {
                case 1:
                    errorMsg += "ERROR_GENERAL \u2013 the command can\u2019t be processed for any reason";
                    error = SmartPadError.ERROR_DEVICE_CANNOT_PROCESS_THE_COMMAND;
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

    /**
     * A failed send only sets the state; onError is not called.
     */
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
        public void onForceDisconnect();
    }
}
