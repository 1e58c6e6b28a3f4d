/*
 * Sends one fixed request to the device and turns the reply into a callback outcome. Only a reply
 * byte-for-byte equal to the acknowledgement constant completes the command and calls onComplete.
 * Any other reply marks it failed and reports ERROR_UNKNOWN. A failed send only sets the failed
 * state and calls back nothing.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;

import java.util.Arrays;

public class DeleteAllFiles extends SmartPadCommand {

    /**
     * Held as the narrower Callback type so onComplete can be called; the superclass receives the
     * same object.
     */
    private Callback callback;

    public DeleteAllFiles(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return this.getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.REQUEST_FORMAT_MEMMORY);
        return Protocol.REQUEST_FORMAT_MEMMORY;
    }

    @Override
    public void onResponse(byte[] response) {
        // Arrays.equals needs the same length and content, so an acknowledgement followed by extra
        // bytes takes the failure branch.
        if(Arrays.equals(response, Protocol.RESPONSE_ACKNOWLEDGED)) {
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "ACK");
            setState(STATE_COMPLETED);
            callback.onComplete();
        }else {
            CommandLogger.logResponse(getClass().getSimpleName(), response, false, "NACK");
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

    public interface Callback extends Command.Callback{
        void onComplete();
    }
}
