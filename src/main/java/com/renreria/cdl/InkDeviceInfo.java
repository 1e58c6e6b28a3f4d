/*
 * Wraps a scanned SmartPadInfo as a serializable record holding its name, its address, a mapped
 * InkDeviceType and the wall-clock time of construction in milliseconds. The constructor copies
 * these values once, and the getters return them unchanged.
 */
package com.renreria.cdl;

import com.renreria.cdl.enums.InkDeviceType;
import com.renreria.smartpad.scan.SmartPadInfo;

import java.io.Serializable;

/**
 * Ink device info
 */
public class InkDeviceInfo implements Serializable {

	private String name;
	private String address;
	private InkDeviceType deviceType;
	private long creationTime;

	InkDeviceInfo(SmartPadInfo smartPadInfo) {
		this.name = smartPadInfo.getName();
		this.address = smartPadInfo.getAddress();
		this.creationTime = System.currentTimeMillis();

		// Five scanner types map to InkDeviceType values. Any other type falls to default and
		// leaves deviceType null, so getDeviceType can return null.
		switch (smartPadInfo.getDeviceType()) {
		case BARBERA:
			this.deviceType = InkDeviceType.PHU_111;
			break;
		case COLUMBIA_CONSUMER:
			this.deviceType = InkDeviceType.BAMBOO_SLATE;
			break;
		case COLUMBIA_CREATIVE:
			this.deviceType = InkDeviceType.SKETCHPAD_PRO;
			break;
		case DISCOVERY:
			this.deviceType = InkDeviceType.BAMBOO_SPARK;
			break;
		case VIPER:
			this.deviceType = InkDeviceType.INTUOS_PRO;
			break;
		default:
			break;
		}
	}

	/**
	 * @return ink device type
	 */
	public InkDeviceType getDeviceType() {
		return deviceType;
	}

	/**
	 * @return ink device creation time
	 */
	public long getCreationTime() {
		return creationTime;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		// String concatenation prints a null name or address as the text null.
		return name + " (" + address + ")";
	}

}
