/*
 * Receives a file from the device in phases tracked by fileTransferState. A fixed request goes out
 * first. A START reply then opens a fresh CRC32-checked buffer, and raw chunks arrive through
 * onFileDataReceived. Finally a CRC reply is compared with the checksum of everything buffered: a
 * match hands the bytes to onFileTransferred and completes the command, while a mismatch fails it
 * and calls onCRCFailed. Chunks are kept only between the START reply and the CRC or END reply,
 * and the CRC branch relies on the stream that START creates.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.utils.ByteUtils;
import com.renreria.smartpad.utils.CheckableByteArrayOutputStream;
import com.renreria.smartpad.utils.CommandLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;

public class FileUploadCommand extends SmartPadCommand {

    private static final int FILE_TRANSFER_STATE_IDLE = 0;
    private static final int FILE_TRANSFER_STATE_STARTED = 2;
    private static final int FILE_TRANSFER_STATE_TRANSFERRING = 3;
    private static final int FILE_TRANSFER_STATE_CRC_RECEIVED = 4;
    private static final int FILE_TRANSFER_STATE_ENDED = 4;

    private static final int POSITION_CRC = 2;

    /**
     * Only the STARTED and TRANSFERRING phases let onFileDataReceived buffer data; every other
     * value makes it drop chunks.
     */
    private int fileTransferState = FILE_TRANSFER_STATE_IDLE;
    private CheckableByteArrayOutputStream currentFileStream;
    private int fileSize;
    private long fileDatetime;
    private FileUploadCommand.Callback callback;
    /**
     * Running total for the current transfer, reported to onFileTransferring after each chunk.
     */
    private int transferredBytesCount = 0;
    private boolean flagGetAllFiles;

    public FileUploadCommand(FileUploadCommand.Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return this.getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        // Resetting the phase here means chunks that arrive after a re-sent request but before the
        // next START are dropped.
        fileTransferState = FILE_TRANSFER_STATE_IDLE;
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.REQUEST_FILE_UPLOAD);
        return Protocol.REQUEST_FILE_UPLOAD;
    }

    @Override
    public void onResponse(byte[] response) {
        if(Arrays.equals(response, Protocol.RESPONSE_FILE_UPLOAD_STARTED)) {
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "START received");
            fileTransferState = FILE_TRANSFER_STATE_STARTED;
            // A new stream and progress count for each START, so a repeated transfer never mixes
            // in bytes from an earlier one.
            currentFileStream = new CheckableByteArrayOutputStream(fileSize, new CRC32());
            transferredBytesCount = 0;
        }else if(Arrays.equals(response, Protocol.RESPONSE_FILE_UPLOAD_ENDED_DISCOVERY)) {
            fileTransferState = FILE_TRANSFER_STATE_ENDED;
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "END received");
        }else if(ByteUtils.arrayStartsWith(Protocol.RESPONSE_FILE_UPLOAD_CRC_VALUE_RECEIVED, response)) {
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "CRC received");
            fileTransferState = FILE_TRANSFER_STATE_CRC_RECEIVED;
            // The device value is read big-endian from byte 2, and calculateChecksum's long is
            // cast to int, so both sides hold the same 32 bits even with the top bit set; for
            // example, 0xFFFFFFFF compares as -1 on both sides.
            int deviceCRC = ByteUtils.bytesToUINT32BE(response, POSITION_CRC);
            int calculatedCRC = (int) currentFileStream.calculateChecksum();
            if(deviceCRC != calculatedCRC) {
                try{
                    currentFileStream.close();
                }catch(IOException e) {
                    e.printStackTrace();
                }
                setState(STATE_FAILED);
                callback.onCRCFailed();
            }else {
                // The bytes are taken out before the stream is closed and then handed to the
                // callback.
                byte[] data = currentFileStream.toByteArray();
                try{
                    currentFileStream.close();
                }catch(IOException e) {
                    e.printStackTrace();
                }
                setState(STATE_COMPLETED);
                callback.onFileTransferred(data);
            }
        }else if(Arrays.equals(response, Protocol.RESPONSE_NOT_ACKNOWLEDGED)) {
            // A NACK only notifies the callback; the command state, phase and buffer stay as they
            // were.
            CommandLogger.logResponse(getClass().getSimpleName(), response, false, "NACK received");
            callback.onFileTransferNotAcknowledged();
        }
    }

    /**
     * Called once per raw data chunk. The count is raised and reported before the write, so chunks
     * of 20 and 20 bytes report 20 and then 40. Outside the two accepting phases a chunk is
     * ignored without any callback.
     */
    public void onFileDataReceived(byte[] data) {
        if(fileTransferState == FILE_TRANSFER_STATE_STARTED
                || fileTransferState == FILE_TRANSFER_STATE_TRANSFERRING) {
            fileTransferState = FILE_TRANSFER_STATE_TRANSFERRING;
            try {
                transferredBytesCount += data.length;
                callback.onFileTransferring(transferredBytesCount);
                currentFileStream.write(data);
            }catch(IOException e) {
                e.printStackTrace();
            }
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

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface Callback extends Command.Callback {

        void onFileTransferred(byte[] data);

        void onFileTransferring(int bytesCount);

        void onCRCFailed();

        void onFileTransferNotAcknowledged();
    }
}
