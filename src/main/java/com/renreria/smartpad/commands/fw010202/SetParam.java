/*
 * Writes a 32-bit value to one device parameter and waits for an acknowledgement. The constructor
 * encodes the identifier as two bytes and the value as four, and getCommandBytes lays them after
 * the Protocol set-parameter prefix in an eight-byte packet. onResponse treats the acknowledgement
 * as success. It maps NACK codes 1, 2 and 3 to invalid identifier, wrong operating mode and
 * read-only parameter. Other codes and unrecognised replies are reported as ERROR_UNKNOWN.
 */
package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.enums.SmartPadParameter;
import com.renreria.smartpad.utils.ByteUtils;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

public class SetParam extends SmartPadCommand {

    private SetParam.Callback callback;

    /**
     * The same layout as GetParam's reply: the identifier at index 2 and the value at index 4.
     */
    private static final int PARAM_ID_POSITION = 2;
    private static final int PARAM_VALUE_POSITION = 4;

    private byte[] paramID;
    private byte[] value;

    public SetParam(SmartPadParameter paramId, int value, SetParam.Callback callback) {
        super(callback);
        this.callback = callback;
        paramID = ByteUtils.shortToLE(paramId.getValue());
        // Both fields are encoded once here, so getCommandBytes only copies them.
        this.value = ByteUtils.int32ToLE(value);
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {

        // Eight bytes: the prefix from index 0, the identifier at indexes 2 and 3, and the value
        // at indexes 4 to 7.
        byte[] command = new byte[8];

        System.arraycopy(Protocol.COMMAND_SET_PARAM, 0, command, 0, Protocol.COMMAND_SET_PARAM.length);
        System.arraycopy(paramID, 0, command, PARAM_ID_POSITION, paramID.length);
        System.arraycopy(value, 0, command, PARAM_VALUE_POSITION, value.length);

        CommandLogger.logCommand(this.getClass().getSimpleName(), command);

        return command;
    }

    @Override
    public void onResponse(byte[] bytes) {
        // Unlike GetParam, a successful write returns only an acknowledgement, so the callback
        // gets no echo of the identifier or the value.
        if (ResponseParser.equals(bytes, Protocol.RESPONSE_ACKNOWLEDGED)) {
            CommandLogger.logResponse(this.getClass().getSimpleName(), bytes, true, "ACK");
            setState(STATE_COMPLETED);
            callback.onParamSet();
        } else if (ResponseParser.isNACK(bytes)) {

            SmartPadError smartPadError = SmartPadError.ERROR_UNKNOWN;
            String message = "";

            switch (ResponseParser.getNACKErrorCode(bytes)) {
                case 1:
                    message += "ERROR_GENERAL – the requested parameter identifier is invalid or not supported";
                    smartPadError = SmartPadError.ERROR_INVALID_PARAMETER_ID;
                    break;
                // Code 3 applies only to writes: the parameter exists but cannot be changed.
                case 3:
                    message += "ERROR_READONLY_PARAM – the requested parameter’s value can’t be changed, because it’s read-only";
                    smartPadError = SmartPadError.ERROR_READONLY_PARAMETER;
                    break;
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
            // A reply that is neither the acknowledgement nor a NACK is logged as a protocol
            // failure and reported as ERROR_UNKNOWN.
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

    public interface Callback extends Command.Callback {
        void onParamSet();
    }
}
