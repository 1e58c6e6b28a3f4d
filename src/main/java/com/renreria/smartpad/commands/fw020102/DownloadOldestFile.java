/*
 * Downloads one file from the device as a stream of data chunks, framed by a start header and an
 * end header that carries a CRC. getCommandBytes resets the transfer state to idle. onResponse
 * opens a CRC-tracking buffer when the start header arrives, and onFileDataReceived appends chunks
 * only while a transfer is open. The end header triggers the checksum comparison. The transfer
 * state, the buffer and the byte count are shared between onResponse and onFileDataReceived, so
 * chunks that arrive before the start header or after the end header are dropped. Results reach
 * the caller through Callback as progress counts, the whole file, a CRC failure or an error.
 */
package com.renreria.smartpad.commands.fw020102;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.ByteUtils;
import com.renreria.smartpad.utils.CheckableByteArrayOutputStream;
import com.renreria.smartpad.utils.CommandLogger;
import com.renreria.smartpad.utils.ResponseParser;

import java.io.IOException;
import java.util.zip.CRC32;

public class DownloadOldestFile extends SmartPadCommand {

    private Callback callback;
    private CheckableByteArrayOutputStream currentFileStream;

    public DownloadOldestFile(Callback callback) {
        super(callback);
        this.callback = callback;

    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        // Resetting to idle on every send means stray chunks that arrive before the next start
        // header are ignored by onFileDataReceived.
        fileTransferState = FILE_TRANSFER_STATE_IDLE;
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.COMMAND_DOWNLOAD_OLDEST_FILE);
        return Protocol.COMMAND_DOWNLOAD_OLDEST_FILE;
    }

    /**
     * Headers are matched on their first three bytes only, so a response must hold at least three
     * bytes or indexing throws ArrayIndexOutOfBoundsException. A NACK maps code 1 to no files in
     * memory and code 2 to invalid state; any other code, and any packet that matches nothing,
     * fails with ERROR_UNKNOWN.
     */
    @Override
    public void onResponse(byte[] response) {
        // file upload start header
        if ((response[0] == Protocol.RESPONSE_FILE_DOWNLOAD_STARTED[0])
                && (response[1] == Protocol.RESPONSE_FILE_DOWNLOAD_STARTED[1])
                && (response[2] == Protocol.RESPONSE_FILE_DOWNLOAD_STARTED[2])) {

            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "START received");
            fileTransferState = FILE_TRANSFER_STATE_STARTED;
            // Each start header creates a new CRC-tracking stream and restarts the progress count,
            // so bytes from an earlier transfer are not carried over.
            currentFileStream = new CheckableByteArrayOutputStream(fileSize, new CRC32());
            transferredBytesCount = 0;

        } else if ((response[0] == Protocol.RESPONSE_FILE_UPLOAD_ENDED[0])
                && (response[1] == Protocol.RESPONSE_FILE_UPLOAD_ENDED[1])
                && (response[2] == Protocol.RESPONSE_FILE_UPLOAD_ENDED[2])) {

            // Moving to ENDED before the checksum work stops onFileDataReceived from appending any
            // further chunks.
            fileTransferState = FILE_TRANSFER_STATE_ENDED;
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "END received");

            // The device CRC is read from the four bytes that start at offset 3 of the end header.
            int deviceCRC = ByteUtils.bytesToUINT32LE(response, POSITION_CRC);
            // The cast keeps the low 32 bits of the CRC32 value, so a checksum above
            // Integer.MAX_VALUE, such as 4294967295L, becomes -1 before the comparison.
            int calculatedCRC = (int) currentFileStream.calculateChecksum();

            if (deviceCRC != calculatedCRC) {
                try {
                    currentFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setState(STATE_FAILED);
                callback.onCRCFailed();
            } else {
                // The data is taken before the stream is closed, and only when the CRC matches; on
                // a mismatch the buffered bytes are dropped and only onCRCFailed is called.
                byte[] data = currentFileStream.toByteArray();
                try {
                    currentFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setState(STATE_COMPLETED);
                callback.onFileTransferred(data);
            }
        } else if (ResponseParser.isNACK(response)) {
            int errorCode = ResponseParser.getNACKErrorCode(response);
            SmartPadError error;
            String errorMessage = "";
            switch (errorCode) {
                case 1: // 0x01
                    errorMessage += "ERROR_GENERAL – there are currently no files in the peripheral’s memory";
                    error = SmartPadError.ERROR_NO_FILES_IN_MEMORY;
                    break;
                case 2: //0x02
                    errorMessage += "ERROR_INVALID_STATE - the command has been used in an incorrect operational mode";
                    error = SmartPadError.ERROR_INVALID_STATE;
                    break;
                default:
                    errorMessage += "Unimplemented Error Code";
                    error = SmartPadError.ERROR_UNKNOWN;
            }
            CommandLogger.logResponse(getClass().getSimpleName(), response, false, "NACK " + errorMessage);
            setState(STATE_FAILED);
            callback.onError(error);
        } else {
            CommandLogger.logError(getClass().getSimpleName(), response, "Error Protocol Failure");
            setState(STATE_FAILED);
            callback.onError(SmartPadError.ERROR_UNKNOWN);
        }
    }

    private int fileSize;
    private long fileDatetime;
    /**
     * Shared transfer phase. It is IDLE until a start header arrives, STARTED and then
     * TRANSFERRING while chunks are accepted, and ENDED after the end header.
     */
    private int fileTransferState = FILE_TRANSFER_STATE_IDLE;
    /**
     * Running total of chunk bytes since the last start header, passed to onFileTransferring.
     */
    private int transferredBytesCount = 0;
    private boolean flagGetAllFiles;

    /**
     * Chunks are accepted only in STARTED or TRANSFERRING. The count is raised and reported before
     * the write, so two 20-byte chunks report 20 and then 40, and a chunk whose write throws
     * IOException is still counted.
     */
    public void onFileDataReceived(byte[] data) {
        if (fileTransferState == FILE_TRANSFER_STATE_STARTED || fileTransferState == FILE_TRANSFER_STATE_TRANSFERRING) {
            fileTransferState = FILE_TRANSFER_STATE_TRANSFERRING;

            try {
                transferredBytesCount += data.length;
                callback.onFileTransferring(transferredBytesCount);
                currentFileStream.write(data);
            } catch (IOException e) {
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
     * Besides the base callback's onError, it reports progress, the finished file when the CRC
     * matches, and a CRC mismatch.
     */
    public interface Callback extends Command.Callback {

        void onFileTransferring(int transferredBytes);

        void onFileTransferred(byte[] fileData);

        void onCRCFailed();
    }

    private static final int FILE_TRANSFER_STATE_IDLE = 0;
    private static final int FILE_TRANSFER_STATE_CRC_RECEIVED = 4;
    private static final int FILE_TRANSFER_STATE_ENDED = 4;
    private static final int FILE_TRANSFER_STATE_TRANSFERRING = 3;
    private static final int FILE_TRANSFER_STATE_STARTED = 2;

    /**
     * Offset in the end header where the device's four-byte CRC begins.
     */
    private static final int POSITION_CRC = 3;
}
