/*
 * Writes one block of firmware bytes through the recording-mode data-transfer service and its
 * write characteristic, which getService and getWriteCharacteristic override. The write itself
 * decides success: onCommandSent completes the command and calls firmwareChunkUploaded, and a
 * failed write fails it and calls sendFailed. Any reply the device sends is handled as a protocol
 * failure with ERROR_UNKNOWN.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;

import java.util.UUID;

public class FirmwareChunkUpload extends SmartPadCommand {

    private static final boolean LOG_COMMAND = false;

    private final byte[] chunk;
    private FirmwareChunkUpload.Callback callback;

    public FirmwareChunkUpload(byte[] chunk, Callback callback) {
        super(callback);
        this.chunk = chunk;
        this.callback = callback;
    }

    @Override
    public UUID getService() {
        return Protocol.SERVICE_RECORDING_MODE_DATA_TRANSFER;
    }

    @Override
    public UUID getWriteCharacteristic() {
        return Protocol.CHARACTERISTIC_RECORDING_MODE_WRITE;
    }

    @Override
    protected String getUID() {
        return this.getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        // Each call returns a fresh copy, so a caller that changes the array can't alter the
        // stored chunk; packetIndex is ignored and the whole chunk goes out in one write.
        final byte[] command = new byte[chunk.length];
        System.arraycopy(chunk, 0, command, 0, chunk.length);
        return command;
    }

    @Override
    public void onResponse(byte[] response) {
        // Success is reported from onCommandSent, so any reply reaching here means the device
        // objected.
        CommandLogger.logError(getClass().getSimpleName(), response, "Error Protocol Failure");
        setState(STATE_FAILED);
        callback.onError(SmartPadError.ERROR_UNKNOWN);
    }

    @Override
    public void onCommandSendFailed() {
        CommandLogger.logSendFailed(getClass().getSimpleName());
        setState(STATE_FAILED);
        callback.sendFailed();
    }

    @Override
    public void onCommandSent() {
        setState(STATE_COMPLETED);
        callback.firmwareChunkUploaded();
    }

    public interface Callback extends Command.Callback{
        void firmwareChunkUploaded();
        void sendFailed();
    }
}
