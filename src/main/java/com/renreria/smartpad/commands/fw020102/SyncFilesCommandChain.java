/*
 * Downloads files from the pad oldest first by chaining commands: a file count, then file info,
 * then the download, then a delete, looping back to the count in sync-all mode. Each command's
 * callback picks the next step with setNextCommand or ends the chain with finish, and an error
 * from any of the four commands ends the sync through onSyncInterrupted. After a download the
 * chain waits for the caller to answer through getUserResponseCallback, which decides whether to
 * delete, retry or stop. Raw file bytes reach the download command through onFileDataReceived.
 * reset restores the per-sync counters and starts again from the count.
 */
package com.renreria.smartpad.commands.fw020102;

import com.renreria.smartpad.callbacks.UserResponseCallback;
import com.renreria.smartpad.commands.fw010202.DeleteOldestFile;
import com.renreria.smartpad.core.commands.CommandChain;
import com.renreria.smartpad.enums.SmartPadError;

public class SyncFilesCommandChain extends CommandChain {

    public interface Callback {
        void onSyncStarted(int filesCount);
        void onFilesCount(int filesCount);
        void onFileTransferring(int fileIndex, int bytesTransferred, int bytesCount);
        void onFileTransferred(byte[] data, int fileIndex, int totalFiles, int bytesCount, long time);
        void onFileDeleted();
        void onSyncComplete();
        void onSyncInterrupted(SmartPadError error);
        void onCRCFailed();
    }
    /**
     * Value requested by setSyncAllFilesFlag; it is copied into syncAllFilesFlag only in reset, so
     * changing it during a sync affects the next one.
     */
    private boolean nextSyncAllFilesFlag;

    private boolean isFirstFile;
    private boolean isFirstFilesCountCheck;
    private int totalFilesCount;
    /**
     * Starts at -1 and rises with each finished download. Progress reports the index the file
     * will get, so the first file reports 0 in its progress and in its onFileTransferred.
     */
    private int currentFileIndex;
    private long currentFileDate;
    private GetFilesCount getFilesCount;
    private GetFileInfo getFileInfo;
    private DownloadOldestFile downloadOldestFile;
    private DeleteOldestFile deleteOldestFile;
    private Callback syncFilesCallback;
    private int expectedTotalBytesCount;
    private boolean syncAllFilesFlag;
    private UserResponseCallback userResponseCallback;


    private GetFilesCount.Callback getFilesCountCallback = new GetFilesCount.Callback() {
        @Override
        public void onFilesCountReceived(int filesCount) {
            // The files transferred so far plus those still on the pad, so in sync-all mode it
            // stays 3 while three files are downloaded and deleted.
            totalFilesCount = currentFileIndex + 1 + filesCount;
            // onFilesCount fires only for the first count after reset; the recounts in sync-all
            // mode only update totalFilesCount.
            if(isFirstFilesCountCheck) {
                isFirstFilesCountCheck = false;
                syncFilesCallback.onFilesCount(filesCount);
            }
            if(filesCount > 0) {
                if(isFirstFile) {
                    isFirstFile = false;
                    syncFilesCallback.onSyncStarted(filesCount);
                }
                setNextCommand(getFileInfo);
            } else {
                // A count of zero ends the sync as complete, both when the pad is empty and after
                // the last file in sync-all mode.
                finish();
                syncFilesCallback.onSyncComplete();
            }
        }

        @Override
        public void onError(SmartPadError error) {
            finish();
            syncFilesCallback.onSyncInterrupted(error);
        }
    };

    private GetFileInfo.Callback getFileInfoCallback = new GetFileInfo.Callback() {
        @Override
        public void onFileInfoReceived(int fileSize, long date) {
            // Kept as the total size for the progress and transfer reports about this file.
            expectedTotalBytesCount = fileSize;
            currentFileDate = date;
            setNextCommand(downloadOldestFile);
        }

        @Override
        public void onError(SmartPadError error) {
            finish();
            syncFilesCallback.onSyncInterrupted(error);
        }
    };

    private DownloadOldestFile.Callback downloadOldestFileCallback = new DownloadOldestFile.Callback() {
        @Override
        public void onError(SmartPadError error) {
            finish();
            syncFilesCallback.onSyncInterrupted(error);
        }

        @Override
        public void onFileTransferring(int bytesCount) {
            syncFilesCallback.onFileTransferring(currentFileIndex + 1, bytesCount, expectedTotalBytesCount);
        }

        @Override
        public void onFileTransferred(byte[] data) {
            currentFileIndex++;
            syncFilesCallback.onFileTransferred(data, currentFileIndex, totalFilesCount, expectedTotalBytesCount, currentFileDate);
        }

        // No next command is set here; the chain resumes when the caller answers through
        // onCRCFailResponse.
        @Override
        public void onCRCFailed() {
            syncFilesCallback.onCRCFailed();
        }
    };

    private DeleteOldestFile.Callback deleteOldestFileCallback = new DeleteOldestFile.Callback() {
        @Override
        public void onOldestFileDeleted() {
            syncFilesCallback.onFileDeleted();
            // In sync-all mode the loop goes back to the count; otherwise one file is downloaded
            // and deleted per sync.
            if(syncAllFilesFlag) {
                setNextCommand(getFilesCount);
            } else {
                finish();
                syncFilesCallback.onSyncComplete();
            }
        }

        @Override
        public void onError(SmartPadError error) {
            finish();
            syncFilesCallback.onSyncInterrupted(error);
        }
    };

    public SyncFilesCommandChain(Callback callback) {
        syncFilesCallback = callback;
        nextSyncAllFilesFlag = true;
        getFilesCount = new GetFilesCount(getFilesCountCallback);
        getFileInfo = new GetFileInfo(getFileInfoCallback);
        downloadOldestFile = new DownloadOldestFile(downloadOldestFileCallback);
        deleteOldestFile = new DeleteOldestFile(deleteOldestFileCallback);
        userResponseCallback = new UserResponseCallback () {

                @Override
                public void onFileConsumed(boolean success) {
                    // A consumed file is deleted from the pad before the chain moves on; a refusal
                    // stops the sync with ERROR_SYNC_INTERRUPTED_BY_USER.
                    if(success) {
                        setNextCommand(deleteOldestFile);
                    } else {
                        finish();
                        syncFilesCallback.onSyncInterrupted(SmartPadError.ERROR_SYNC_INTERRUPTED_BY_USER);
                    }
                }

                @Override
                public void onCRCFailResponse(boolean retry) {
                    // A retry downloads the oldest file again; declining deletes it and carries on
                    // as if it had been consumed.
                    if(retry) {
                        setNextCommand(downloadOldestFile);
                    } else {
                        setNextCommand(deleteOldestFile);
                    }
                }
        };
    }

    /**
     * Passes incoming file bytes straight to the download command, whatever step the chain is on.
     */
    public void onFileDataReceived(byte[] data) {
        if(downloadOldestFile != null) {
            downloadOldestFile.onFileDataReceived(data);
        }
    }


    public void setSyncAllFilesFlag(boolean syncAll) {
        nextSyncAllFilesFlag = syncAll;
    }

    @Override
    protected void reset() {
        syncAllFilesFlag = nextSyncAllFilesFlag;
        isFirstFilesCountCheck = true;
        isFirstFile = true;
        totalFilesCount = 0;
        // Starting at -1 makes the first count give totalFilesCount = filesCount, since -1 + 1
        // adds nothing.
        currentFileIndex = -1;
        setNextCommand(getFilesCount);
    }


    public UserResponseCallback getUserResponseCallback() {
        return userResponseCallback;
    }
}
