/*
 * Reads one device parameter by its identifier and reports the identifier and value that the
 * device returns. The constructor encodes the identifier once as two little-endian bytes.
 * getCommandBytes places them after the Protocol get-parameter prefix to form a four-byte request.
 * onResponse decodes the reply, sets the command state and calls one callback method. The
 * identifier passed to the callback comes from the reply, not from the request, so chains such as
 * GetNoteSizeCommandChain compare it against the one they asked for.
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

public class GetParam extends SmartPadCommand {

    private GetParam.Callback callback;

    /**
     * The identifier sits at index 2 in both the request and the reply; only the reply carries the
     * 4-byte value, at index 4.
     */
    private static final int PARAM_ID_POSITION = 2;
    private static final int PARAM_VALUE_POSITION = 4;

    private byte[] paramID;

    private long dateInMilis;

    public GetParam(SmartPadParameter paramId, GetParam.Callback callback) {
        super(callback);
        this.callback = callback;
        paramID = ByteUtils.shortToLE(paramId.getValue());
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {

        // The request is four bytes: the Protocol prefix copied from index 0, then the two
        // identifier bytes written at index 2.
        byte[] command = new byte[4];

        System.arraycopy(Protocol.COMMAND_GET_PARAM, 0, command, 0, Protocol.COMMAND_GET_PARAM.length);
        System.arraycopy(paramID, 0, command, PARAM_ID_POSITION, paramID.length);

        CommandLogger.logCommand(this.getClass().getSimpleName(), command);

        return command;
    }

    @Override
    public void onResponse(byte[] bytes) {

        // A valid reply has tag TAG_PARAM and declared length 6, which is the 2 identifier bytes
        // plus the 4 value bytes.
        if (ResponseParser.getResponseTag(bytes) == Protocol.TAG_PARAM && ResponseParser.getResponseLength(bytes) == 6) {
            byte[] paramIDBytes = ResponseParser.getResponseData(bytes, PARAM_ID_POSITION, 2);
            byte[] paramValueBytes = ResponseParser.getResponseData(bytes, PARAM_VALUE_POSITION, 4);

            // Both fields are decoded little-endian, and SmartPadParameter.getValue maps the
            // number back to an enum constant. For example, identifier bytes 0x05 0x00 decode to
            // 5, and value bytes 0x10 0x00 0x00 0x00 decode to 16.
            int parameterId = ByteUtils.bytesToUShortLE(paramIDBytes, 0);
            SmartPadParameter smartPadParam = SmartPadParameter.getValue(parameterId);
            int parameterValue = ByteUtils.bytesToUINT32LE(paramValueBytes, 0);

            CommandLogger.logResponse(this.getClass().getSimpleName(), bytes, true, "Param ID = " + smartPadParam + " | Param Value = " + parameterValue);
            setState(STATE_COMPLETED);
            callback.onParamValueReceived(smartPadParam, parameterValue);
        } else if (ResponseParser.isNACK(bytes)) {

            SmartPadError smartPadError = SmartPadError.ERROR_UNKNOWN;
            String message = "";

            // Code 1 means the identifier is unknown or unsupported, and code 2 means the wrong
            // operating mode; any other code leaves ERROR_UNKNOWN.
            switch (ResponseParser.getNACKErrorCode(bytes)) {
                case 1:
                    message += "ERROR_GENERAL – the requested parameter identifier is invalid or not supported";
                    smartPadError = SmartPadError.ERROR_INVALID_PARAMETER_ID;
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
            // The reply is neither a parameter report with length 6 nor a NACK, so it is logged as
            // a protocol failure and reported as ERROR_UNKNOWN.
            CommandLogger.logError(this.getClass().getSimpleName(), bytes, "Error Protocol Failure");
            setState(STATE_FAILED);
            callback.onError(SmartPadError.ERROR_UNKNOWN);
        }
    }

    @Override
    public void onCommandSendFailed() {
        // Logs and marks the command failed without calling any callback method.
        CommandLogger.logSendFailed(this.getClass().getSimpleName());
        setState(STATE_FAILED);
    }

    @Override
    public void onCommandSent() {
        CommandLogger.logSent(this.getClass().getSimpleName());
        setState(2);
    }

    public interface Callback extends Command.Callback {
        void onParamValueReceived(SmartPadParameter paramID, int paramVal);
    }
}
