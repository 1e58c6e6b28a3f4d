package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

/**
 * Once the central device is authorized it can use this command to check if the peripheral device
 * (that has been authorized before) is still recognizing the central.
 * <p>
 * The peripheral may reply with <b>RESPONSE_ACKNOWLEDGED</b> (in this case
 * {@link Callback#onAuthorizationSuccess()} is triggered) or with <b>ERROR_GENERAL</b>,
 * <b>ERROR_INVALID_STATE</b>, <b>ERROR_UC_IN_PROGRESS</b>, <b>ERROR_NOT_AUTH_FOR_DSR</b> (in this
 * case {@link Callback#onError(SmartPadError)} is triggered). In the case of <b>ERROR_GENERAL</b>
 * the last authorized central identifier doesn't match the provided one. In the case of
 * <b>ERROR_UC_IN_PROGRESS</b> the peripheral is performing the user confirmation. In the case of
 * <b>ERROR_NOT_AUTH_FOR_DSR</b> the peripheral is in DataSessionReady mode but doesn't recognize
 * the central.
 * </p>
 */
public class CheckAuthorization extends SmartPadCommand {
    private byte[] centralId;
    private Callback callback;

    /**
     * The id is validated here rather than at send time, so getCommandBytes can copy it without a
     * check. A null or non-6-byte id throws IllegalArgumentException and no command is built.
     */
    public CheckAuthorization(byte[] centralId, Callback callback) {
        super(callback);
        if (centralId != null && centralId.length == 6) {
            this.centralId = centralId;
            this.callback = callback;
        } else {
            throw new IllegalArgumentException("Invalid central id! It must be a 6-bytes array!");
        }
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    /**
     * The 6 id bytes go into indexes 2 to 7, so createDataArray must return at least 8 bytes.
     */
    @Override
    public byte[] getCommandBytes(int packetIndex) {
        byte[] commandBytes = createDataArray(Protocol.TAG_CHECK_AUTHORIZATION, 6);
        System.arraycopy(centralId, 0, commandBytes, 2, centralId.length);

        CommandLogger.logCommand(getClass().getSimpleName(), commandBytes);

        return commandBytes;
    }

    @Override
    public void onResponse(byte[] response) {
        // Acceptance uses isACK rather than an exact match against a response constant.
        if (ResponseParser.isACK(response)) {
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "ACK");
            setState(STATE_COMPLETED);
            callback.onAuthorizationSuccess();
        } else if (ResponseParser.isNACK(response)) {
            String errorMsg = "";
            // State is set once before the switch, so every NACK code leaves the command in the
            // same state before any callback runs.
            setState(STATE_FAILED);
            // Codes map to distinct errors. Code 1 means the id differs from the last authorized
            // one, code 6 means user confirmation is running, and code 7 means DataSessionReady
            // mode without recognizing the central.
            switch (ResponseParser.getNACKErrorCode(response)) {
                case 1:
                    errorMsg += "ERROR_GENERAL \u2013 the central can\u2019t be authenticated - the last authorized central identifier doesn\u2019t match the currently provided one";
                    callback.onError(SmartPadError.ERROR_CENTRAL_IS_NOT_RECOGNIZED);
                    break;
                case 6:
                    errorMsg += "ERROR_UC_IN_PROGRESS \u2013 the central is recognized by the peripheral, but the peripheral temporally does not authorize the central, because user confirmation is currently in progress";
                    callback.onError(SmartPadError.ERROR_DEVICE_IN_USER_CONFIRMATION);
                    break;
                case 2:
                    errorMsg += "ERROR_INVALID_STATE - the command has been used in an incorrect operational mode";
                    callback.onError(SmartPadError.ERROR_INVALID_STATE);
                    break;
                case 7:
                    errorMsg += "ERROR_NOT_AUTH_FOR_DSR \u2013 the peripheral is in DataSessionReady mode, but doesn\u2019t recognize the central";
                    callback.onError(SmartPadError.ERROR_NOT_AUTH_FOR_DATA_SESSION);
                    break;
                default:
                    errorMsg += "Unimplemented Error Code";
            }

            CommandLogger.logResponse(getClass().getSimpleName(), response, false, "NACK " + errorMsg);
        } else {
            // Anything that is neither ACK nor NACK is reported as ERROR_UNKNOWN.
            CommandLogger.logError(getClass().getSimpleName(), response, "Error");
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
        public void onAuthorizationSuccess();
    }
}
