package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

/**
 * Use this command to allow the peripheral to recognize the central (and vice versa). 
 * This command is part of the authorization protocol.
 * <p>
 * Once the peripheral receives the Authorize command it starts the user confirmation process.
 * If the user confirmation is successful the peripheral will acknowledge the command with
 * <b>RESPONSE_USER_CONFIRMATION_ACKNOWLEDGED</b> (in this case
 * {@link Callback#onUserConfirmationAcknowledged()} is triggered).
 * </p>
 * <p>
 * If the user confirmation times out the peripheral will reply with
 * <b>RESPONSE_USER_CONFIRMATION_TIMED_OUT</b>. In this case
 * {@link Callback#onError(SmartPadError)} is triggered with
 * <b>ERROR_USER_CONFIRMATION_TIMEOUT</b> error code.
 * </p>
 * <p>
 * If no user confirmation is in progress the peripheral replies with <b>ERROR_GENERAL</b> and
 * {@link Callback#onError(SmartPadError)} is triggered with
 * <b>ERROR_DEVICE_NOT_IN_USER_CONFIRMATION</b>.
 * </p>
 */
public class Authorize extends SmartPadCommand {
    private Callback callback;
    private byte[] centralId;

    /**
     * The id is stored as given and checked only when the bytes are built, so a null or
     * wrong-sized id passed here fails later, at send time.
     */
    public Authorize(byte[] centralId, Callback callback) {
        super(callback);
        this.callback = callback;
        this.centralId = centralId;
    }

    /**
     * The central identifier must be a byte array of 6 bytes.
     */
    public void setCentralId(byte[] centralId) {
        this.centralId = centralId;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    /**
     * Throws IllegalArgumentException for a null id or any length but 6, so setCentralId can
     * replace the id up to the moment of sending. The id is copied from index 2 onward, so the
     * array from createDataArray must hold at least 8 bytes, or arraycopy throws
     * IndexOutOfBoundsException.
     */
    @Override
    public byte[] getCommandBytes(int packetIndex) {
        if (centralId == null || centralId.length != 6) {
            throw new IllegalArgumentException("Invalid app id! Must be array of 6 bytes!!!");
        }

        byte[] command = createDataArray(Protocol.TAG_AUTHORIZE, 6);

        System.arraycopy(centralId, 0, command, 2, centralId.length);

        CommandLogger.logCommand(getClass().getSimpleName(), command);

        return command;
    }

    /**
     * The two exact user-confirmation responses are tested before the generic NACK check, and any
     * other reply lands in the last branch as ERROR_UNKNOWN. State is always set before the
     * callback runs, so the outcome is recorded by the time the application hears of it.
     */
    @Override
    public void onResponse(byte[] response) {

        /*
         * If user confirmation is successful the library will deliver this response to the
         * application.
         */
        if (ResponseParser.equals(response, Protocol.RESPONSE_USER_CONFIRMATION_ACKNOWLEDGED)) {
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "USER_CONFIRMATION_ACKNOWLEDGED");
            setState(STATE_COMPLETED);
            callback.onUserConfirmationAcknowledged();
        } else
        /*
         * If the user confirmation times out the library will deliver this response to the
         * application.
         */
        if (ResponseParser.equals(response, Protocol.RESPONSE_USER_CONFIRMATION_TIMED_OUT)) {
            CommandLogger.logResponse(getClass().getSimpleName(), response, false, "USER_CONFIRMATION_TIMED_OUT");
            setState(STATE_FAILED);
            callback.onError(SmartPadError.ERROR_USER_CONFIRMATION_TIMEOUT);
        } else if (ResponseParser.isNACK(response)) {
            // NACK codes other than 1 and 2 keep this default and are reported as ERROR_UNKNOWN.
            SmartPadError error = SmartPadError.ERROR_UNKNOWN;
            String errorMsg = "";
            switch (ResponseParser.getNACKErrorCode(response)) {
                case 1:
                    errorMsg += "ERROR_GENERAL \u2013 the command can\u2019t be processed because no user confirmation request is in progress";
                    error = SmartPadError.ERROR_DEVICE_NOT_IN_USER_CONFIRMATION;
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

    /**
     * Only the state changes here; no callback method is invoked when sending fails.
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
        public void onUserConfirmationAcknowledged();
    }
}
