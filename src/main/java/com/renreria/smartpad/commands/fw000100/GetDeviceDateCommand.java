/*
 * Reads the device clock. The request is fixed. Every reply is decoded from byte 2 into
 * milliseconds, completes the command and is passed to onDeviceDateReceived. A failed send only
 * sets the failed state.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.utils.ByteUtils;
import com.renreria.smartpad.utils.CommandLogger;

public class GetDeviceDateCommand extends SmartPadCommand {

    private Callback callback;

    public GetDeviceDateCommand(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return this.getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.REQUEST_GET_DEVICE_DATE);
        return Protocol.REQUEST_GET_DEVICE_DATE;
    }

    @Override
    public void onResponse(byte[] response) {
        // The two leading reply bytes are skipped; ByteUtils.getMilliseconds sets the byte layout
        // and time base of the value.
        long dateInMilliseconds = ByteUtils.getMilliseconds(response, 2);
        CommandLogger.logResponse(getClass().getSimpleName(), response, true, "Timestamp = " + dateInMilliseconds);
        setState(STATE_COMPLETED);
        callback.onDeviceDateReceived(dateInMilliseconds);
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
        void onDeviceDateReceived(long dateInMiliseconds);
    }
}
