/*
 * Builds a device description from a BLE advertisement. The raw bytes are walked as
 * length-type-data structures, and the complete local name is decoded as UTF-8. The
 * manufacturer-specific payload is compared byte for byte against the patterns held in
 * SmartPadScanner; a match sets the device type and whether it is in the user-confirmation or
 * session-ready state. Other structures, including UUID lists, are stepped over without keeping
 * their values. deviceType stays null when no pattern matches, and SmartPadScanner relies on that
 * to drop the result. Only name, address, type and state survive serialization.
 */
package com.renreria.smartpad.scan;

import android.bluetooth.BluetoothDevice;

import com.renreria.smartpad.enums.DeviceType;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SmartPadInfo implements Serializable {
	private boolean inUserConfirmationState;
	private String name;
	private String address;
	private DeviceType deviceType;
	// BluetoothDevice is not Serializable, so a serialized copy keeps the address but no device.
	private transient BluetoothDevice device;

	/**
	 * A null device leaves address null; null advertisedData leaves name and deviceType null.
	 */
	public SmartPadInfo(BluetoothDevice device, byte[] advertisedData) {
		this.device = device;
		if (device != null) {
			this.address = device.getAddress();
		}
		parseData(advertisedData);
	}

	/**
	 * Copies every field from another instance; the BluetoothDevice reference is shared between
	 * the two objects.
	 */
	public SmartPadInfo(SmartPadInfo info) {
		this.name = info.getName();
		this.address = info.getAddress();
		this.device = info.getDevice();
		this.deviceType = info.getDeviceType();
		this.inUserConfirmationState = info.isInUserConfirmationState();
	}

	public String toString() {
		return name + " (" + address + ")";
	}

	private void parseData(byte[] advertisedData) {
		if (advertisedData == null) {
			return;
		}

		// Use ByteBuffer to easily extract the data
		ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);

		// Iterate through the advertised data
		while (buffer.remaining() > 2) {
			// Each structure starts with a length byte that counts the type byte plus the data.
			// Because byte is signed, lengths of 128 or more read as negative and, like a zero
			// length, end the parse.
			byte length = buffer.get();
			if (length <= 0) break;

			byte type = buffer.get();
			// After removing the type byte, length is the data size, and a structure claiming more
			// bytes than remain stops the parse. Example: bytes 05 09 followed by four name bytes
			// give length 4 and a four-character name.
			length -= 1;
			if (length > buffer.remaining()) break;

			switch (type) {
				case 0x02: // Partial list of 16-bit UUIDs
				case 0x03: // Complete list of 16-bit UUIDs
					parse16BitUuids(buffer, length);
					break;
				case 0x06: // Partial list of 128-bit UUIDs
				case 0x07: // Complete list of 128-bit UUIDs
					parse128BitUuids(buffer, length);
					break;
				case 0x09: // Complete local name
					parseName(buffer, length);
					break;
				case (byte)0xFF: // Manufacturer Specific data
					parseManufacturerSpecificData(buffer, length);
					break;
				default:
					((Buffer) buffer).position(buffer.position() + length);
					break;
			}
		}
	}

	private void parseManufacturerSpecificData(ByteBuffer buffer, byte length) {
		if (length >= 1) {
			// The whole data part, with nothing stripped, must equal one pattern exactly. A
			// payload that matches none leaves deviceType and inUserConfirmationState unchanged.
			byte[] manufacturerData = new byte[length];
			buffer.get(manufacturerData);

			if (Arrays.equals(manufacturerData, SmartPadScanner.DISCOVERY_USER_CONFIRMATION_ADV_DATA)) {
				deviceType = DeviceType.DISCOVERY;
				inUserConfirmationState = true;
			} else if (Arrays.equals(manufacturerData, SmartPadScanner.DISCOVERY_DATA_SESSION_READY_ADV_DATA)) {
				deviceType = DeviceType.DISCOVERY;
				inUserConfirmationState = false;
			} else if (Arrays.equals(manufacturerData, SmartPadScanner.COLUMBIA_CONSUMER_USER_CONFIRMATION_ADV_DATA)) {
				deviceType = DeviceType.COLUMBIA_CONSUMER;
				inUserConfirmationState = true;
			} else if (Arrays.equals(manufacturerData, SmartPadScanner.COLUMBIA_CONSUMER_DATA_SESSION_READY_ADV_DATA)) {
				deviceType = DeviceType.COLUMBIA_CONSUMER;
				inUserConfirmationState = false;
			}  else if (Arrays.equals(manufacturerData, SmartPadScanner.COLUMBIA_CREATIVE_USER_CONFIRMATION_ADV_DATA)) {
				deviceType = DeviceType.COLUMBIA_CREATIVE;
				inUserConfirmationState = true;
			} else if (Arrays.equals(manufacturerData, SmartPadScanner.COLUMBIA_CREATIVE_DATA_SESSION_READY_ADV_DATA)) {
				deviceType = DeviceType.COLUMBIA_CREATIVE;
				inUserConfirmationState = false;
			} else if (Arrays.equals(manufacturerData, SmartPadScanner.VIPER_USER_CONFIRMATION_ADV_DATA)) {
				deviceType = DeviceType.VIPER;
				inUserConfirmationState = true;
			} else if (Arrays.equals(manufacturerData, SmartPadScanner.VIPER_DATA_SESSION_READY_ADV_DATA)) {
				deviceType = DeviceType.VIPER;
				inUserConfirmationState = false;
			}  else if (Arrays.equals(manufacturerData, SmartPadScanner.BARBERA_USER_CONFIRMATION_ADV_DATA)) {
				deviceType = DeviceType.BARBERA;
				inUserConfirmationState = true;
			} else if (Arrays.equals(manufacturerData, SmartPadScanner.BARBERA_DATA_SESSION_READY_ADV_DATA)) {
				deviceType = DeviceType.BARBERA;
				inUserConfirmationState = false;
			}
		}
	}

	private void parseName(ByteBuffer buffer, byte length) {
		// The whole data part becomes the name, with no trimming of trailing zero bytes.
		byte[] nameValue = new byte[length];
		buffer.get(nameValue);

		try {
			this.name = new String(nameValue, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void parse16BitUuids(ByteBuffer buffer, byte length) {
		byte[] uuid16 = new byte[2];

		// Reads UUIDs two bytes at a time only to move the buffer position; the values are
		// discarded.
		while (length >= 2) {
			buffer.get(uuid16);
			length -= 2;
		}
	}

	private void parse128BitUuids(ByteBuffer buffer, byte length) {
		byte[] uuid128 = new byte[16];

		while (length >= 16) {
			// Same as the 16-bit case, in steps of 16 bytes.
			buffer.get(uuid128);
			length -= 16;
		}
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public boolean isInUserConfirmationState() {
		return inUserConfirmationState;
	}
}
