/*
 * Runs BLE scans through the API 21+ BluetoothLeScanner and converts its results to the shared
 * BleDeviceScannerCallback form. startScan fetches the platform scanner and sets low-latency mode.
 * On Marshmallow and later it starts only when location services are on. notifyDeviceFound reduces
 * both single and batched results to device, RSSI and raw advertisement bytes. A scan failure
 * stops the platform scan before the error code is passed on.
 */
package com.renreria.smartpad.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

@TargetApi(21)
public class BleDeviceScanner21 extends android.bluetooth.le.ScanCallback implements BleDeviceScanner {
	private static final boolean DEBUG = false;

	private final ContentResolver contentResolver;
	private final BluetoothAdapter bluetoothAdapter;
	private BluetoothLeScanner scanner;
	private final BleDeviceScannerCallback callback;

	public BleDeviceScanner21(BleDeviceScannerCallback callback, BluetoothAdapter adapter, ContentResolver contentResolver) {
		this.callback = callback;
		this.bluetoothAdapter = adapter;
		this.contentResolver = contentResolver;
	}

	@Override
	public boolean startScan() {
		boolean started = false;

		// The platform returns no LE scanner while Bluetooth is off; in that case no scan starts
		// and false is returned.
		scanner = bluetoothAdapter.getBluetoothLeScanner();
		if (scanner != null) {
			ScanSettings.Builder builder = new ScanSettings.Builder();
			builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
			// On API 23 and above, location mode off means the scan is skipped and false is
			// returned. The null filter list passed below means every advertising device is
			// reported.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isLocationEnabled()) {
				ScanSettings settings = builder.build();
				scanner.startScan(null, settings, this);
				started = true;
			}
		}

		return started;
	}

	@Override
	public boolean stopScan() {
		boolean result = false;

		if (scanner != null && bluetoothAdapter.isEnabled()) {
			scanner.stopScan(this);
			// Flushing after stopping hands any batched results still held for this callback to
			// onBatchScanResults.
			scanner.flushPendingScanResults(this);
			result = true;
		}

		return result;
	}

	@Override
	public void onScanResult(int callbackType, ScanResult result) {
		super.onScanResult(callbackType, result);

		// Only CALLBACK_TYPE_ALL_MATCHES results are forwarded; first-match and match-lost
		// callbacks are ignored.
		switch (callbackType) {
			case ScanSettings.CALLBACK_TYPE_ALL_MATCHES:
				notifyDeviceFound(result);
				break;
		}
	}

	private void notifyDeviceFound(ScanResult scanResult) {
		ScanRecord scanRecord = scanResult.getScanRecord();
		// A missing ScanRecord becomes null bytes, which SmartPadInfo.parseData treats as no
		// advertisement data.
		byte[] bytes = scanRecord != null ? scanRecord.getBytes() : null;
		callback.onDeviceFound(scanResult.getDevice(), scanResult.getRssi(), bytes);
	}

	@Override
	public void onBatchScanResults(List<ScanResult> results) {
		super.onBatchScanResults(results);

		for (ScanResult scanResult : results) {
			notifyDeviceFound(scanResult);
		}
	}

	@Override
	public void onScanFailed(int errorCode) {
		super.onScanFailed(errorCode);
		// Only this class's stopScan runs here, so the wrapping BleDevicesScanner receives
		// onScanFailed but no onScanFinished, and SmartPadScanner's restart loop does not fire.
		stopScan();

		callback.onScanFailed(errorCode);
	}

	private String getErrorCodeName(int errorCode) {
		String errorCodeName;

		switch (errorCode) {
			case SCAN_FAILED_ALREADY_STARTED:
				errorCodeName = "SCAN_FAILED_ALREADY_STARTED";
				break;
			case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
				errorCodeName = "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
				break;
			case SCAN_FAILED_INTERNAL_ERROR:
				errorCodeName = "SCAN_FAILED_INTERNAL_ERROR";
				break;
			case SCAN_FAILED_FEATURE_UNSUPPORTED:
				errorCodeName = "SCAN_FAILED_FEATURE_UNSUPPORTED";
				break;
			default:
				errorCodeName = Integer.toString(errorCode);
		}
		return errorCodeName;
	}

	private boolean isLocationEnabled() {
		// Starting from LOCATION_MODE_OFF means a setting that cannot be read counts as location
		// disabled.
		int mode = Settings.Secure.LOCATION_MODE_OFF;
		try {
			mode = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return (mode != Settings.Secure.LOCATION_MODE_OFF);
	}

}
