package com.renreria.cdl;

import android.content.Context;

import com.renreria.smartpad.scan.ScanCallback;
import com.renreria.smartpad.scan.SmartPadInfo;
import com.renreria.smartpad.scan.SmartPadScanner;

/**
 * This class provides functionality to scan for Ink devices.
 */
public class InkDeviceScanner {

	/**
	 * Ink device scanner callback interface
	 */
	public static interface Callback {
		/**
		 * @param deviceInfo
		 *            found device info
		 */
		public void onDeviceFound(InkDeviceInfo deviceInfo);
	}

	private SmartPadScanner smartPadScanner = null;
	/**
	 * Set only by scan. Each call replaces the previous callback, so only the latest one receives
	 * devices. stop does not clear it.
	 */
	private Callback callback;

	/**
	 * Public constructor
	 *
	 * @param context
	 *            application context
	 */
	public InkDeviceScanner(Context context) {
		smartPadScanner = new SmartPadScanner(context, true, new ScanCallback() {

			@Override
			public void onScanStarted() {
				// do nothing
			}

			@Override
			public void onDeviceFound(SmartPadInfo smartPadInfo) {
				// deliver devices only on the user confirmation state
				if (smartPadInfo.isInUserConfirmationState()) {
					// Devices outside the user confirmation state are dropped without notice.
					callback.onDeviceFound(new InkDeviceInfo(smartPadInfo));
				}
			}

			@Override
			public void onScanError(int errorCode) {
				// do nothing
			}

		});
		smartPadScanner.setScanPeriod(10000);
	}

	/**
	 * Scan for devices. The callback will be called when a device is found.
	 *
	 * @param callback
	 *            inkDeviceClient scanner callback
	 */
	public void scan(Callback callback) {
		this.callback = callback;
		smartPadScanner.startDeviceScan();
	}

	/**
	 * Stops the currently active scan if there is any.
	 */
	public void stop() {
		// The guard makes stop a no-op when no scan is running, so it is safe to call repeatedly
		// or before scan.
		if (smartPadScanner.isScanning()) {
			smartPadScanner.stopDeviceScan();
		}
	}
}
