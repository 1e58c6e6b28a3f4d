/*
 * Uploads a firmware image in four stages: a request, a start, a series of chunk uploads of up to
 * 20 bytes, and an end command carrying the CRC32 of the whole image, computed once in the
 * constructor. Each stage's callback queues the next with setNextCommand, and any error finishes
 * the chain and forwards the error. Chunk state lives in offset, prevLen and chunk, which each
 * acknowledged chunk advances. Progress goes to the FirmwareUpdateCallback as a stage plus a
 * percentage.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.callbacks.FirmwareUpdateCallback;
import com.renreria.smartpad.core.commands.CommandChain;
import com.renreria.smartpad.enums.FwUpdateState;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.Logger;

import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Command used to upload firmware to the device.
 *
 */
public class UpdateFirmwareCommandChain extends CommandChain {

	private RequestFirmwareUpdate requestFirmwareUpdateCommand = null;
	private FirmwareUpdateStart firmwareUpdateStartCommand = null;
	private FirmwareChunkUpload firstFirmwareChunkUploadCommand = null;
	private FirmwareUpdateEnd firmwareUpdateEndCommand = null;

	private final byte[] firmware;
	private final int length;
	private final FirmwareUpdateCallback callback;

	private byte[] chunk;
	int offset = 0;
	private int prevLen;


	public UpdateFirmwareCommandChain(final byte[] firmware, final FirmwareUpdateCallback callback) {

		this.firmware = firmware;
		this.callback = callback;
		this.length = firmware.length;

		final CRC32 crc32 = new CRC32();
		crc32.update(firmware);
		final long crc = crc32.getValue();

		// Firmware is sent in chunks of at most 20 bytes
		this.chunk = new byte[20];
		// The image must hold at least 20 bytes, or this copy throws IndexOutOfBoundsException.
		// The first chunk command keeps this array.
		System.arraycopy(firmware, offset, chunk, 0, chunk.length);
		prevLen = chunk.length;

		this.requestFirmwareUpdateCommand = new RequestFirmwareUpdate(requestFirmwareUpdateCallback);
		this.firmwareUpdateStartCommand = new FirmwareUpdateStart(firmwareUpdateStartCallback);
		this.firmwareUpdateEndCommand = new FirmwareUpdateEnd(crc, firmwareUploadEndCallback);
		this.firstFirmwareChunkUploadCommand = new FirmwareChunkUpload(chunk, firmwareChunkUploadCallback);
	}

	@Override
	protected void reset() {
		// Every run starts over from the first chunk, so a resend of it sends the same bytes and
		// the offset advances by its length.
		chunk = Arrays.copyOf(firmware, 20);
		prevLen = chunk.length;
		prevPercentage = 0;
		offset = 0;
		callback.onProgress(FwUpdateState.REQUESTING_FIRMWARE_UPDATE, 0);
		setNextCommand(requestFirmwareUpdateCommand);
	}

	private RequestFirmwareUpdate.Callback requestFirmwareUpdateCallback = new RequestFirmwareUpdate.Callback() {

		@Override
		public void onError(SmartPadError error) {
			finish();
			callback.onError(error);
		}

		@Override
		public void firmwareUpdateRequestCompleted() {
			callback.onProgress(FwUpdateState.STARTING_UPLOAD, 0);
			setNextCommand(firmwareUpdateStartCommand);
		}

	};

	private FirmwareUpdateStart.Callback firmwareUpdateStartCallback = new FirmwareUpdateStart.Callback() {

		@Override
		public void onError(SmartPadError error) {
			finish();
			callback.onError(error);
		}

		@Override
		public void firmwareUpdateStarted() {
			callback.onProgress(FwUpdateState.UPLOADING_FIRMWARE, 0);
			setNextCommand(firstFirmwareChunkUploadCommand);
		}
	};

	private int packetsCount = 0;
	private int prevPercentage = 0;
	private FirmwareChunkUpload.Callback firmwareChunkUploadCallback = new FirmwareChunkUpload.Callback() {

		@Override
		public void onError(SmartPadError error) {
			finish();
			callback.onError(error);
		}

		@Override
		public void firmwareChunkUploaded() {

			packetsCount++;

			Logger.d(this, "Sending packet with index " + packetsCount);

			// prevLen is the length of the chunk just acknowledged, so a resent chunk still
			// advances the offset only once.
			offset += prevLen;

			final int len;
			// Example for 45 bytes: offsets 20 then 40 give lengths 20 and 5, and the 5-byte chunk
			// goes with the final callback. For exactly 40 bytes the second chunk is 20 long, so a
			// zero-length chunk is sent last.
			if (20 < length - offset) {
				len = 20;
			} else {
				len = length - offset;
			}

			byte[] chunk = new byte[len];
			System.arraycopy(firmware, offset, chunk, 0, chunk.length);
			prevLen = chunk.length;
			UpdateFirmwareCommandChain.this.chunk = chunk;

			// Flooring keeps the value below 100 until the final callback. For 45 bytes the steps
			// are 44 and 88, and equal values are not reported twice.
			final int percentage = (int) Math.round(Math.floor((1.0 * offset) / length * 100));
			if (prevPercentage != percentage) {
				callback.onProgress(FwUpdateState.UPLOADING_FIRMWARE, percentage);
			}
			prevPercentage = percentage;

			try {
				// Blocks the calling thread 30 ms before queuing the next chunk. An interruption
				// is printed and the upload carries on.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (len == 20) {
				// continue with next packet
				setNextCommand(new FirmwareChunkUpload(chunk, firmwareChunkUploadCallback));
			} else {
				// The last chunk gets its own callback, which reports 100 and FINISHING_UPLOAD and
				// then queues the end command. Its sendFailed resends with itself, so that path is
				// kept.
				setNextCommand(new FirmwareChunkUpload(chunk, new FirmwareChunkUpload.Callback() {

					@Override
					public void onError(SmartPadError error) {
						finish();
						callback.onError(error);
					}

					@Override
					public void firmwareChunkUploaded() {
						callback.onProgress(FwUpdateState.UPLOADING_FIRMWARE, 100);
						callback.onProgress(FwUpdateState.FINISHING_UPLOAD, 0);
						setNextCommand(firmwareUpdateEndCommand);
					}

					@Override
					public void sendFailed() {
						setNextCommand(new FirmwareChunkUpload(UpdateFirmwareCommandChain.this.chunk, this));
					}
				}));
			}
		}

		@Override
		public void sendFailed() {
			setNextCommand(new FirmwareChunkUpload(UpdateFirmwareCommandChain.this.chunk, firmwareChunkUploadCallback));
		}
	};

	private FirmwareUpdateEnd.Callback firmwareUploadEndCallback = new FirmwareUpdateEnd.Callback() {

		@Override
		public void onError(SmartPadError error) {
			finish();
			callback.onError(error);
		}

		@Override
		public void firmwareUpdateEnded() {
			finish();
			callback.onUpdateCompleted();
		}
	};
}
