/*
 * Drives repeated SmartPad discovery on top of BleDevicesScanner. startDeviceScan marks scanning
 * as wanted and starts a timed scan when Bluetooth is on. Each finished scan starts the next one
 * while autoConnect and the enabled flag are both set. Each raw result is parsed into a
 * SmartPadInfo and passed to the client only when its advertisement matched one of the byte
 * patterns declared here. stopDeviceScan and dispose clear the enabled flag before stopping, which
 * breaks the restart loop.
 */
package com.renreria.smartpad.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;

import com.renreria.smartpad.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;

public class SmartPadScanner implements BleDeviceScannerCallback {

	static final byte[] DISCOVERY_USER_CONFIRMATION_ADV_DATA = new byte[]{'U', 'G', '-', 'D', 'I', 'S'};
	static final byte[] DISCOVERY_DATA_SESSION_READY_ADV_DATA = new byte[]{'U', 'G', '-', 'D', 'I', 'S', '.', 's', 'a'};
	static final byte[] COLUMBIA_CONSUMER_USER_CONFIRMATION_ADV_DATA = new byte[]{'U', 'G', '-', 'C', 'L', 'R'};
	static final byte[] COLUMBIA_CONSUMER_DATA_SESSION_READY_ADV_DATA = new byte[]{'U', 'G', '-', 'C', 'L', 'R', '.', 's', 'a'};
	static final byte[] COLUMBIA_CREATIVE_USER_CONFIRMATION_ADV_DATA = new byte[]{'U', 'G', '-', 'C', 'A', 'T'};
	static final byte[] COLUMBIA_CREATIVE_DATA_SESSION_READY_ADV_DATA = new byte[]{'U', 'G', '-', 'C', 'A', 'T', '.', 's', 'a'};
	static final byte[] VIPER_USER_CONFIRMATION_ADV_DATA = new byte[]{'W', 'A', '-', 'V', 'I', 'P'};
	static final byte[] VIPER_DATA_SESSION_READY_ADV_DATA = new byte[]{'W', 'A', '-', 'V', 'I', 'P', '.', 'S', 'I'};
	static final byte[] BARBERA_USER_CONFIRMATION_ADV_DATA = new byte[]{'W', 'A', '-', 'B', 'B', 'R'};
	static final byte[] BARBERA_DATA_SESSION_READY_ADV_DATA = new byte[]{'W', 'A', '-', 'B', 'B', 'R', '.', 'S', 'I'};

	private static final boolean DEBUG = false;
	/**
	 * 10 * 1000 = 10000 ms, the length of one timed scan before BleDevicesScanner stops it.
	 */
	private static final int DEFAULT_SCAN_PERIOD = 10 * 1000;

	private Context context;
	private ScanCallback callback;
	private BluetoothAdapter bluetoothAdapter;
	private boolean autoConnect;
	private BleDevicesScanner scanner;
	private int scanPeriod = DEFAULT_SCAN_PERIOD;
	private HashMap<String, ScanRecord> scanRecords = new HashMap<>();
	private boolean enabled;

	/**
	 * Constructor.
	 *
	 * @param context     - Application context
	 * @param autoConnect - If this parameter is true then the scan procedure is never stopped (canceled). After the period specified it restarts.
	 *                    If this parameter is false then the scan procedure is stopped after a period specified.
	 * @param callback    - instance of a callback, which implemented by a user
	 */
	public SmartPadScanner(Context context, boolean autoConnect, ScanCallback callback) {
		// Keeps the application context rather than the one passed in, so an Activity given here
		// is not held by this field.
		this.context = context.getApplicationContext();
		this.callback = callback;
		final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		ContentResolver contentResolver = context.getContentResolver();
		scanner = new BleDevicesScanner(this, bluetoothAdapter, contentResolver);
		this.autoConnect = autoConnect;
	}

	public int getScanPeriod() {
		return scanPeriod;
	}

	public void setScanPeriod(int scanPeriod) {
		this.scanPeriod = scanPeriod;
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return bluetoothAdapter;
	}

	public boolean isBluetoothEnabled() {
		return bluetoothAdapter.isEnabled();
	}

	public boolean isScanning() {
		return scanner.isScanning();
	}

	public void setBluetoothEnabled(boolean enable) {
		if (enable) {
			bluetoothAdapter.enable();
		} else {
			bluetoothAdapter.disable();
		}
	}

	@Override
	public void onDeviceFound(BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		SmartPadInfo deviceToAdd = new SmartPadInfo(device, scanRecord);

		// A null type means the manufacturer data matched no known pattern, so the result is
		// dropped silently.
		if (deviceToAdd.getDeviceType() != null) {
			callback.onDeviceFound(deviceToAdd);
		}
	}

	@Override
	public void onScanStarted() {
	}

	@Override
	public void onScanFinished() {
		// This is the restart point of the loop. BleDevicesScanner has already cleared its
		// scanning flag, so startDeviceScan can begin a new timed scan.
		if (autoConnect && enabled) {
			startDeviceScan();
		}
	}

	@Override
	public void onScanFailed(int errorCode) {
		callback.onScanError(errorCode);
	}

	public boolean startDeviceScan() {
		boolean result = false;

		// enabled is set even when no scan starts. Under autoConnect, an already running scan
		// therefore restarts when it finishes.
		enabled = true;

		if (!isScanning()) {
			scanRecords.clear();

			if (isBluetoothEnabled()) {
				callback.onScanStarted();
				scanner.setScanPeriod(scanPeriod);
				// The returned value is true whenever Bluetooth is on and nothing was scanning;
				// scanner.startScan's own boolean does not feed into it. onScanStarted has already
				// been sent to the client by this point.
				scanner.startScan();
				result = true;
			}
		}

		return result;
	}

	/**
	 * Stops scanning for SmartPad devices.
	 */
	public void stopDeviceScan() {
		// Clearing enabled first matters: stopScan calls back into onScanFinished, which would
		// otherwise restart scanning.
		enabled = false;
		if (scanner.isScanning()) {
			scanner.stopScan();
		}
	}

	public void dispose() {
		enabled = false;
		// Stops without checking isScanning. Because enabled is already false, the resulting
		// onScanFinished does not restart.
		scanner.stopScan();
		context = null;
		bluetoothAdapter = null;
	}

	private class ScanRecord {
		public String address;
		public byte[] scanRecordBytes;
		public long timestamp;

		public ScanRecord(String address, byte[] scanRecordBytes) {
			this.address = address;
			this.scanRecordBytes = scanRecordBytes;
			this.timestamp = System.currentTimeMillis();
		}

		/**
		 * Returns whether the new bytes differ from the stored ones; the timestamp and bytes are
		 * replaced either way.
		 */
		public boolean update(byte[] scanRecordBytes, long now) {
			boolean changed = !Arrays.equals(this.scanRecordBytes, scanRecordBytes);
			this.timestamp = now;
			this.scanRecordBytes = scanRecordBytes;
			return changed;
		}

		public String toString() {
			return address + "/" + timestamp + "/" + Logger.bytesToHex(scanRecordBytes);
		}
	}
}
