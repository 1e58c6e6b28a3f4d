/*
 * Adapts the pre-Lollipop BluetoothAdapter LE scan API to the BleDeviceScanner interface. It
 * registers itself as the LeScanCallback, passes each result unchanged to the given callback, and
 * unregisters itself on stop.
 */
package com.renreria.smartpad.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

@TargetApi(18)
public class BleDeviceScanner18 implements BleDeviceScanner, BluetoothAdapter.LeScanCallback {
	private final BluetoothAdapter bluetoothAdapter;
	private final BleDeviceScannerCallback callback;

	public BleDeviceScanner18(BleDeviceScannerCallback callback, BluetoothAdapter adapter) {
		this.callback = callback;
		this.bluetoothAdapter = adapter;
	}

	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		callback.onDeviceFound(device, rssi, scanRecord);
	}

	public boolean startScan() {
		return bluetoothAdapter.startLeScan(this);
	}

	public boolean stopScan() {
		boolean result = false;

		// Returns true whenever an adapter exists, because stopLeScan gives no result of its own.
		if (bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(this);
			result = true;
		}

		return result;
	}

}
