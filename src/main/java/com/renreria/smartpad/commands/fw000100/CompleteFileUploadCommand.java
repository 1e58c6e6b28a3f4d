package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;

/**
 * Ends the upload of one file, telling the device whether the file was consumed (the device then
 * deletes it) or must be kept. The device does not answer, so the command completes once sent.
 */
public class CompleteFileUploadCommand extends SmartPadCommand {

    private Callback callback;
    private boolean transferFlag;

    public CompleteFileUploadCommand(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    /**
     * true when the file was consumed; read when the bytes are built.
     */
    public void setTransferFlag(boolean transferFlag) {
        this.transferFlag = transferFlag;
    }

    @Override
    protected String getUID() {
        return this.getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        byte[] command = new byte[Protocol.REQUEST_COMPLETE_FILE_UPLOAD.length + 1];
        System.arraycopy(Protocol.REQUEST_COMPLETE_FILE_UPLOAD, 0, command, 0, Protocol.REQUEST_COMPLETE_FILE_UPLOAD.length);
        command[Protocol.REQUEST_COMPLETE_FILE_UPLOAD.length] = (byte) (transferFlag ? 1 : 0);
        CommandLogger.logCommand(getClass().getSimpleName(), command);
        return command;
    }

    /**
     * No reply is expected. Any response is treated as a protocol failure.
     */
    @Override
    public void onResponse(byte[] response) {
        CommandLogger.logError(getClass().getSimpleName(), response, "Error Protocol Failure");
        setState(STATE_FAILED);
        callback.onError(SmartPadError.ERROR_UNKNOWN);
    }

    @Override
    public void onCommandSendFailed() {
        CommandLogger.logSendFailed(getClass().getSimpleName());
        setState(STATE_FAILED);
    }

    @Override
    public void onCommandSent() {
        CommandLogger.logSent(getClass().getSimpleName());
        setState(STATE_COMPLETED);
        callback.onCompleteFileUploadSent(transferFlag);
    }

    public interface Callback extends Command.Callback {
        void onCompleteFileUploadSent(boolean isFileConsumed);
    }
}
