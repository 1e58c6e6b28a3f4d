/*
 * Asks the pad to switch to another operating mode and reports the result. getCommandBytes copies
 * the two-byte switch header and appends one mode byte picked from the DeviceMode passed to the
 * constructor. onResponse treats an exact ACK as success and calls onModeSwitchedSuccessfully. A
 * NACK becomes an error, with code 2 mapped to ERROR_INVALID_STATE, and any other packet is a
 * protocol failure reported as ERROR_UNKNOWN. Each outcome sets STATE_COMPLETED or STATE_FAILED
 * before the callback runs, so the command is already finished when the client or a chain reacts.
 */
package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.DeviceMode;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

/**
 * Switches the device's operating mode. The mode byte is the one GetMode reads: 0 REALTIME,
 * 1 FILETRANSFER, 2 READY.
 */
public class SwitchMode extends SmartPadCommand {

    private SwitchMode.Callback callback;
    private DeviceMode mode;

    public SwitchMode(DeviceMode mode, SwitchMode.Callback callback) {
        super(callback);
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        // The header is followed by one extra slot for the mode value; for example, FILETRANSFER
        // yields B1 01 01.
        byte[] command = new byte[Protocol.COMMAND_SWITCH_MODE.length + 1];
        System.arraycopy(Protocol.COMMAND_SWITCH_MODE, 0, command, 0, Protocol.COMMAND_SWITCH_MODE.length);
        // A null mode throws here, because a switch on an enum dereferences it; a DeviceMode
        // constant not listed below leaves the byte at 0, which is the REALTIME value.
        switch (mode) {
            case REALTIME:
                command[Protocol.COMMAND_SWITCH_MODE.length] = 0;
                break;
            case FILETRANSFER:
                command[Protocol.COMMAND_SWITCH_MODE.length] = 1;
                break;
            case READY:
                command[Protocol.COMMAND_SWITCH_MODE.length] = 2;
                break;
        }
        CommandLogger.logCommand(this.getClass().getSimpleName(), command, "Switch to " + mode);
        return command;
    }

    @Override
    public void onResponse(byte[] bytes) {
        // Success needs all three bytes B3 01 00; a packet with the same tag but a nonzero code
        // falls through to the NACK test.
        if (ResponseParser.equals(bytes, Protocol.RESPONSE_ACKNOWLEDGED)) {
            CommandLogger.logResponse(this.getClass().getSimpleName(), bytes, true, "ACK");
            setState(STATE_COMPLETED);
            callback.onModeSwitchedSuccessfully();
        } else if (ResponseParser.isNACK(bytes)) {

            SmartPadError smartPadError = SmartPadError.ERROR_UNKNOWN;
            String message = "";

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
            CommandLogger.logError(this.getClass().getSimpleName(), bytes, "Error Protocol Failure");
            setState(STATE_FAILED);
            callback.onError(SmartPadError.ERROR_UNKNOWN);
        }
    }

    @Override
    public void onCommandSendFailed() {
        CommandLogger.logSendFailed(this.getClass().getSimpleName());
        setState(STATE_FAILED);
    }

    @Override
    public void onCommandSent() {
        CommandLogger.logSent(this.getClass().getSimpleName());
        // State 2 marks the packet as written while the answer is still pending.
        setState(2);
    }

    public interface Callback extends Command.Callback {
        void onModeSwitchedSuccessfully();
    }
}
