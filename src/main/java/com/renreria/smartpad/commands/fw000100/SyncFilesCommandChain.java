/*
 * Downloads files from the pad one at a time in a loop of commands: count the files, read the
 * oldest file's size and date, upload its bytes, then send the completion command. After a file
 * arrives the chain queues nothing and waits for the client to answer through the
 * UserResponseCallback, whose choice sets the completion command's transfer flag. A consumed file
 * is reported deleted, and when sync-all is on the loop restarts from the count; otherwise the run
 * finishes. Every command error finishes the chain before onSyncInterrupted is called.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.callbacks.UserResponseCallback;
import com.renreria.smartpad.commands.fw020102.GetFilesCount;
import com.renreria.smartpad.core.commands.CommandChain;
import com.renreria.smartpad.enums.SmartPadError;

public class SyncFilesCommandChain extends CommandChain {

	/**
	 * Set when the client asks to retry after a CRC failure. It lets an unconsumed completion
	 * restart from the files count instead of interrupting the sync.
	 */
	private boolean retryDownload = false;
	
	private int totalFilesCount;
	/**
	 * Index of the last file handed to the client. It is -1 after reset, so the first file is
	 * reported as 0.
	 */
	private int currentFileIndex;
	private long currentFileDate;
	private int expectedTotalBytesCount;

	private boolean isFirstFilesCountCheck;
	private boolean isFirstFile;
	/**
	 * syncAllFilesFlag is fixed for a run, while the setter writes nextSyncAllFilesFlag, which
	 * reset copies in, so a change takes effect on the next run.
	 */
	private boolean syncAllFilesFlag;
	private boolean nextSyncAllFilesFlag;

	private Callback syncFilesCallback;
	private UserResponseCallback userResponseCallback;

	private GetOldestFileInfoCommand getOldestFileCommand;
	private GetFilesCount getFilesCountCommand;
	private FileUploadCommand fileUploadCommand;
	private CompleteFileUploadCommand completeFileTransferCommand;

	public interface Callback {

		void onSyncStarted(int filesCount);

		void onFilesCount(int count);

		void onFileTransferring(int currentFileIndex, int transferredBytes, int totalBytes);

		void onFileTransferred(byte[] fileData, int currentFileIndex, int totalFiles, int finalFileSize, long fileDate);

		void onFileDeleted();

		void onSyncComplete();

		void onSyncInterrupted(SmartPadError error);

		void onError();

		void onCRCFailed();

    }

    public SyncFilesCommandChain(Callback callback) {
		syncFilesCallback = callback;
		nextSyncAllFilesFlag = true;
		getOldestFileCommand = new GetOldestFileInfoCommand(getOldestFileCommandCallback);
		getFilesCountCommand = new GetFilesCount(getFilesCountCommandCallback);
		fileUploadCommand = new FileUploadCommand(fileUploadCommandCallback);
		completeFileTransferCommand = new CompleteFileUploadCommand(completeFileTransferCommandCallback);
		userResponseCallback = new UserResponseCallback() {
            @Override
            public void onFileConsumed(boolean fileConsumedFlag) {
                if (fileConsumedFlag) {
                    completeFileTransferCommand.setTransferFlag(true);
                } else {
                    completeFileTransferCommand.setTransferFlag(false);
                }
                setNextCommand(completeFileTransferCommand);
            }

            // Retrying clears the transfer flag and arms retryDownload, so the unconsumed
            // completion loops back to the count. Declining sets the flag as for a consumed file.
            @Override
            public void onCRCFailResponse(boolean retryFlag) {
                if (retryFlag) {
                    retryDownload = true;
                    completeFileTransferCommand.setTransferFlag(false);
                } else {
                    completeFileTransferCommand.setTransferFlag(true);
                }
                setNextCommand(completeFileTransferCommand);
            }
        };
	}

    public void setSyncAllFilesFlag(boolean syncAllFilesFlag) {
		this.nextSyncAllFilesFlag = syncAllFilesFlag;
	}

    /**
     * Passes raw file bytes received from the pad to the upload command; the chain itself does not
     * inspect them.
     */
    public void onFileDataReceived(byte[] fileDataToProcess) {
        if (fileUploadCommand != null)
            fileUploadCommand.onFileDataReceived(fileDataToProcess);
	}

	@Override
	protected void reset() {
		syncAllFilesFlag = nextSyncAllFilesFlag;
		retryDownload = false;
		// These first-check flags make onFilesCount and onSyncStarted fire once per run, not on
		// every loop back to the count.
		isFirstFilesCountCheck = true;
		isFirstFile = true;
		totalFilesCount = 0;
		currentFileIndex = -1;
		setNextCommand(getFilesCountCommand);
	}

	private GetOldestFileInfoCommand.Callback getOldestFileCommandCallback = new GetOldestFileInfoCommand.Callback() {

		@Override
		public void onOldestFileInfo(int size, long timeInMillis) {
            expectedTotalBytesCount = size;
            currentFileDate = timeInMillis;
            setNextCommand(fileUploadCommand);
		}

		@Override
		public void onError(SmartPadError error) {
			finish();
			syncFilesCallback.onSyncInterrupted(error);
		}
	};

	private GetFilesCount.Callback getFilesCountCommandCallback = new GetFilesCount.Callback() {

		// Example: after file 0 is transferred and deleted, the pad reports 2 left, so the total
		// is 0 + 1 + 2 = 3. With 0 left the run finishes with onSyncComplete.
		@Override
		public void onFilesCountReceived(int filesCount) {
			// The files transferred so far plus those still on the pad, so the total holds while
			// a sync-all run deletes them.
			totalFilesCount = currentFileIndex + 1 + filesCount;
			if (isFirstFilesCountCheck) {
				isFirstFilesCountCheck = false;
				syncFilesCallback.onFilesCount(filesCount);
			}
			if (filesCount > 0) {
				if (isFirstFile) {
					isFirstFile = false;
					syncFilesCallback.onSyncStarted(filesCount);
				}
                setNextCommand(getOldestFileCommand);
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

	private FileUploadCommand.Callback fileUploadCommandCallback = new FileUploadCommand.Callback() {

		@Override
		public void onFileTransferred(byte[] data) {
			currentFileIndex++;
			syncFilesCallback.onFileTransferred(data, currentFileIndex, totalFilesCount, expectedTotalBytesCount, currentFileDate);
		}

		@Override
		public void onError(SmartPadError error) {
			finish();
			syncFilesCallback.onSyncInterrupted(error);
		}

		@Override
		public void onFileTransferring(int transferredBytes) {
			// The index the file will be reported with once it is transferred.
			syncFilesCallback.onFileTransferring(currentFileIndex + 1, transferredBytes, expectedTotalBytesCount);
		}

		@Override
		public void onFileTransferNotAcknowledged() {
			finish();
			syncFilesCallback.onSyncInterrupted(SmartPadError.ERROR_INVALID_STATE);
		}

        // Only reports the CRC failure; the chain waits for onCRCFailResponse before sending the
        // completion command.
        @Override
        public void onCRCFailed() {
            syncFilesCallback.onCRCFailed();
        }
    };

	private CompleteFileUploadCommand.Callback completeFileTransferCommandCallback = new CompleteFileUploadCommand.Callback() {

		@Override
		public void onCompleteFileUploadSent(boolean isFileConsumed) {
			if (isFileConsumed) {
				syncFilesCallback.onFileDeleted();
				if (syncAllFilesFlag) {
					setNextCommand(getFilesCountCommand);
				} else {
					finish();
					syncFilesCallback.onSyncComplete();
				}
			} else {
                // Without an armed retry, an unconsumed file ends the run as interrupted with
                // ERROR_UNKNOWN. The flag is cleared before looping, so a second failure needs a
                // new retry request.
                if (retryDownload) {
                    retryDownload = false;
                    setNextCommand(getFilesCountCommand);
                } else {
                    finish();
                    syncFilesCallback.onSyncInterrupted(SmartPadError.ERROR_UNKNOWN);
                }
			}
		}

		@Override
		public void onError(SmartPadError error) {
			finish();
			syncFilesCallback.onSyncInterrupted(error);
		}
	};

	public UserResponseCallback getUserResponseCallback() {
		return userResponseCallback;
	}
}
