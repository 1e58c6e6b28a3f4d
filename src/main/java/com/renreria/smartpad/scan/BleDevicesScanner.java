/*
 * Chooses the API 21 or API 18 scanner by platform version and turns it into a timed scan. A
 * successful start posts a delayed stop on a Handler. Each stop cancels that post, clears the
 * scanning flag and reports onScanFinished. Scanner events are relayed to the client callback; a
 * failure clears the flag and the pending stop without reporting a finish.
 */
package com.renreria.smartpad.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.os.Build;
import android.os.Handler;

public class BleDevicesScanner implements BleDeviceScanner, BleDeviceScannerCallback {

	private static final boolean DEBUG = false;
	private static final long DEFAULT_SCAN_PERIOD = 500;
	private static final long PERIOD_SCAN_ONCE = 0;

	private BleDeviceScannerCallback bleDeviceScannerCallback;
	private BleDeviceScanner scanner;
	private Handler handler;
	private long scanPeriod = DEFAULT_SCAN_PERIOD;
	private volatile boolean isScanning = false;

	private Runnable stopScanRunnable = new Runnable() {
		public void run() {
			stopScan();
		}
	};

	public BleDevicesScanner(BleDeviceScannerCallback client, BluetoothAdapter adapter, ContentResolver contentResolver) {
		bleDeviceScannerCallback = client;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			scanner = new BleDeviceScanner21(this, adapter, contentResolver);
		} else {
			scanner = new BleDeviceScanner18(this, adapter);
		}
		// new Handler() binds to the Looper of the thread running this constructor, so the timed
		// stop runs on that thread.
		handler = new Handler();
	}

	public synchronized void setScanPeriod(long scanPeriod) {
		// Negative periods are clamped to zero. For example, -5 becomes 0, so the stop is posted
		// with no delay.
		this.scanPeriod = scanPeriod < PERIOD_SCAN_ONCE ? PERIOD_SCAN_ONCE : scanPeriod;
	}

	public boolean isScanning() {
		return isScanning;
	}

	public synchronized boolean startScan() {
		boolean scanStartResult = false;
		if (!isScanning()) {
			scanStartResult = scanner.startScan();

			if (scanStartResult) {
				isScanning = true;
				handler.postDelayed(stopScanRunnable, scanPeriod);
				onScanStarted();
			}
		}
		return scanStartResult;
	}

	public synchronized boolean stopScan() {
		// cancel the pending timed stop so it does not run again
		handler.removeCallbacks(stopScanRunnable);

		boolean result;
		// The flag is cleared before onScanFinished, so a client that restarts scanning from that
		// callback passes the isScanning check in startScan.
		isScanning = false;
		result = scanner.stopScan();
		onScanFinished();
		return result;
	}

	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
		bleDeviceScannerCallback.onDeviceFound(device, rssi, scanRecord);
	}

	@Override
	public void onScanStarted() {
		bleDeviceScannerCallback.onScanStarted();
	}

	@Override
	public void onScanFinished() {
		bleDeviceScannerCallback.onScanFinished();
	}

	@Override
	public void onScanFailed(int errorCode) {
		handler.removeCallbacks(stopScanRunnable);
		isScanning = false;
		bleDeviceScannerCallback.onScanFailed(errorCode);
	}
}
