/*
 * Checks license rights before creating a device client. Every call needs the CDL_ACCESS right,
 * and PHU_111 devices additionally need CDL_PHU_111. Each device that passes is wrapped in the
 * same SmartPadDevice class, whatever its type.
 */
package com.renreria.cdl;

import android.content.Context;

import com.renreria.bootstrap.lib.InvalidLicenseException;
import com.renreria.bootstrap.lib.LicenseBootstrap;
import com.renreria.cdl.enums.InkDeviceType;

/**
 * Device factory
 */
public class InkDeviceFactory {

	/**
	 * @param context
	 *            context
	 * @param deviceInfo
	 *            device info
	 * @return client instance
	 * @throws InvalidLicenseException
	 */
	public static InkDevice createClient(Context context, InkDeviceInfo deviceInfo) throws InvalidLicenseException {
		if (!LicenseBootstrap.hasRight("CDL_ACCESS"))
			throw new InvalidLicenseException("You don't have rights for this operation.");

		// The access check runs first, so a null deviceInfo fails here with a
		// NullPointerException, and only once CDL_ACCESS is granted.
		if (deviceInfo.getDeviceType() == InkDeviceType.PHU_111 && !LicenseBootstrap.hasRight("CDL_PHU_111"))
			throw new InvalidLicenseException("You don't have rights for this operation.");

		return new SmartPadDevice(context, deviceInfo);
	}
}
