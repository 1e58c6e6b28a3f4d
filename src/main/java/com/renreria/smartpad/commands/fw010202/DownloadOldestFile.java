package com.renreria.smartpad.commands.fw010202;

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

/**
 * Use this command to request the oldest <b>.isf</b> file to the peripheral.
 * <p>
 * In order to receive the oldest file first the peripheral replies with <b>RESPONSE_FILE_UPLOAD STARTED</b>
 * (in this case this command start receiving a byte array, listens for further bytes from the
 * peripheral by calling {@link DownloadOldestFile#onFileDataReceived(byte[])}, as soon as this stream ends
 * and its CRC matches {@link Callback#onFileTransferred(byte[])} is triggered, otherwise
 * {@link Callback#onCRCFailed()}).
 * </p>
 * <p>
 * In some situations the peripheral may reply with <b>ERROR_INVALID_STATE</b> or
 * <b>ERROR_GENERAL</b>. In the former case the command has been used in an incorrect operational
 * mode, in the latter case there are no files to transfer. For all these cases
 * {@link Callback#onError(SmartPadError)} is triggered with the corresponding code.
 * </p>
 */
public class DownloadOldestFile extends SmartPadCommand {

    private static final int FILE_TRANSFER_STATE_IDLE = 0;
    private static final int FILE_TRANSFER_STATE_STARTED = 2;
    private static final int FILE_TRANSFER_STATE_TRANSFERRING = 3;
    private static final int FILE_TRANSFER_STATE_CRC_RECEIVED = 4;
    private static final int FILE_TRANSFER_STATE_ENDED = 4;
    private static final int POSITION_CRC = 3;
    private int fileTransferState = FILE_TRANSFER_STATE_IDLE;
    private int transferredBytesCount = 0;
    private CheckableByteArrayOutputStream currentFileStream;
    private int fileSize;
    private long fileDatetime;
    private boolean flagGetAllFiles;
    private Callback callback;

    public DownloadOldestFile(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return getClass().getName();
    }

    /**
     * Resetting the transfer state makes onFileDataReceived drop data until a new START response
     * arrives, even if an earlier transfer was under way.
     */
    @Override
    public byte[] getCommandBytes(int packetIndex) {
        fileTransferState = FILE_TRANSFER_STATE_IDLE;

        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.COMMAND_DOWNLOAD_OLDEST_FILE);

        return Protocol.COMMAND_DOWNLOAD_OLDEST_FILE;
    }

    /**
     * START is tested first and opens a fresh stream with a new CRC32, so each transfer is checked
     * from its first byte.
     */
    @Override
    public void onResponse(byte[] response) {
        if (ResponseParser.equals(response, Protocol.RESPONSE_FILE_UPLOAD_STARTED)) {
            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "START received");
            fileTransferState = FILE_TRANSFER_STATE_STARTED;

            currentFileStream = new CheckableByteArrayOutputStream(fileSize, new CRC32());
            transferredBytesCount = 0;
        } else if (response[0] == Protocol.RESPONSE_FILE_UPLOAD_ENDED[0]
                && response[1] == Protocol.RESPONSE_FILE_UPLOAD_ENDED[1]
                && response[2] == Protocol.RESPONSE_FILE_UPLOAD_ENDED[2]) {

            // END is recognized by its first three bytes only, since the bytes after them carry
            // the CRC. The response must hold at least three bytes for this test and at least
            // seven for the CRC read.
            fileTransferState = FILE_TRANSFER_STATE_ENDED;

            CommandLogger.logResponse(getClass().getSimpleName(), response, true, "END received");

            // The device CRC is read little-endian from indexes 3 to 6, so bytes 78 56 34 12 give
            // 0x12345678.
            int deviceCRC = ByteUtils.bytesToUINT32LE(response, POSITION_CRC);
            // calculateChecksum returns a long, and the int cast keeps its low 32 bits so both
            // sides compare as the same bit pattern; for example, 4294967295 becomes -1.
            int calculatedCRC = (int) currentFileStream.calculateChecksum();
            if (deviceCRC != calculatedCRC) {
                // Both branches close the stream, and an IOException from close is only printed
                // without changing the outcome.
                try {
                    currentFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                setState(STATE_FAILED);
                callback.onCRCFailed();
            } else {
                // The bytes are taken out before close, so the callback gets the data whatever
                // close does to the stream.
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
            SmartPadError error = SmartPadError.ERROR_UNKNOWN;
            String errorMsg = "";

            switch (ResponseParser.getNACKErrorCode(response)) {
                case 1:
                    errorMsg += "ERROR_GENERAL \u2013 there are currently no files in the peripheral\u2019s memory";
                    error = SmartPadError.ERROR_NO_FILES_IN_MEMORY;
                    break;
                case 2:
                    errorMsg += "ERROR_INVALID_STATE - the command has been used in an incorrect operational mode";
                    error = SmartPadError.ERROR_INVALID_STATE;
                    break;
                default:
                    errorMsg += "Unimplemented Error Code";
            }

            CommandLogger.logResponse(getClass().getSimpleName(), response, false, "NACK " + errorMsg);


            setState(STATE_FAILED);
            callback.onError(error);
        } else {
            CommandLogger.logError(getClass().getSimpleName(), response, "Error Protocol Failure");
            setState(STATE_FAILED);
            callback.onError(SmartPadError.ERROR_UNKNOWN);
        }
    }

    
    /**
     * Use this method to pass file data to the command after <b>STARTED</b> has been received in
     * response. The command keeps track of the total number of received bytes so that it can
     * notify the application with an updated progress value, and accumulates the whole file in a
     * {@link CheckableByteArrayOutputStream} whose <b>CRC</b> is compared with the one received in
     * the <b>ENDED</b> response.
     */
    public void onFileDataReceived(byte[] data) {
        // Data is accepted only after START; before it, or after END, it is silently dropped.
        if (fileTransferState == FILE_TRANSFER_STATE_STARTED || fileTransferState == FILE_TRANSFER_STATE_TRANSFERRING) {

            fileTransferState = FILE_TRANSFER_STATE_TRANSFERRING;

            try {
                // The count is cumulative and reported before the write, so packets of 20, 20 and
                // 12 bytes report 20, 40 and 52.
                transferredBytesCount += data.length;
                callback.onFileTransferring(transferredBytesCount);

                currentFileStream.write(data);
            } catch (IOException e) {
                // A failed write is only printed; the progress already reported stays as sent.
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
     * onFileTransferring may fire many times before onFileTransferred or onCRCFailed ends the
     * transfer.
     */
    public interface Callback extends Command.Callback {
        public void onFileTransferred(byte[] fileData);

        public void onCRCFailed();

        /**
         * @param alreadyDownloadedBytes
         *            the number of downloaded bytes
         */
        public void onFileTransferring(int alreadyDownloadedBytes);
    }
}
