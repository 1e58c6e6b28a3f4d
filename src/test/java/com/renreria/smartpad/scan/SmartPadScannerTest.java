/*
 * Checks that a BLE scan reports only advertising smart pads, each with its model and confirmation
 * state, and that a found pad survives Java serialization. Pads come from SmartPadStub instances,
 * and a foreign device is added straight to Robolectric's shadow LE scanner. The scanner's
 * callback collects what it reports into a map keyed by address.
 */
package com.renreria.smartpad.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.renreria.smartpad.enums.DeviceType;
import com.renreria.smartpad.stub.SmartPadStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class SmartPadScannerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void reportsAdvertisingPadsWithModelAndConfirmationState() {
        new SmartPadStub(context, "00:11:22:33:44:01", DeviceType.VIPER);
        SmartPadStub paired = new SmartPadStub(context, "00:11:22:33:44:02", DeviceType.DISCOVERY);
        paired.confirming = false;
        paired.turnOn();
        // A device of another maker: named, but without a pad's manufacturer data.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The scan record holds two AD structures, each a length, a type and a value: a complete
        // local name (type 0x09) and manufacturer-specific data (type 0xFF). The device therefore
        // has a name but is still expected to be left out of the results.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:03"),
                ScanRecord.parseFromBytes(new byte[]{6, 0x09, 'W', 'a', 't', 'c', 'h', 4, (byte) 0xFF, 'U', 'G', '-'}), -60, 0));

        // The map is keyed by address and sorted, so the first entry is the ...01 pad and the last
        // the ...02 pad, whatever order results arrive in.
        final TreeMap<String, SmartPadInfo> found = new TreeMap<>();
        SmartPadScanner scanner = new SmartPadScanner(context, false, new ScanCallback() {
            @Override
            public void onScanStarted() {
            }

            @Override
            public void onScanError(int errorCode) {
            }

            @Override
            public void onDeviceFound(SmartPadInfo smartPadInfo) {
                found.put(smartPadInfo.getAddress(), smartPadInfo);
            }
        });
        // The assertions follow with no looper idling, so the results must already have reached
        // onDeviceFound when startDeviceScan returns.
        assertTrue(scanner.startDeviceScan());

        assertEquals("[Smart Pad (00:11:22:33:44:01), Smart Pad (00:11:22:33:44:02)]", found.values().toString());
        assertEquals(DeviceType.VIPER, found.firstEntry().getValue().getDeviceType());
        assertTrue(found.firstEntry().getValue().isInUserConfirmationState());
        assertEquals(DeviceType.DISCOVERY, found.lastEntry().getValue().getDeviceType());
        assertFalse(found.lastEntry().getValue().isInUserConfirmationState());
        scanner.stopDeviceScan();
        assertFalse(scanner.isScanning());
    }

    @Test
    public void foundPadSerializesAsAnExtraWould() throws Exception {
        // The second argument is raw advertising data in the same length-type-value layout, and it
        // is the only data the info is built from; the model and confirmation state asserted on
        // the copy come from it.
        SmartPadInfo info = new SmartPadInfo(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:04"),
                new byte[]{4, 0x09, 'P', 'a', 'd', 7, (byte) 0xFF, 'W', 'A', '-', 'B', 'B', 'R'});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(info);
        SmartPadInfo copy = (SmartPadInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Pad (00:11:22:33:44:04)", copy.toString());
        assertEquals(DeviceType.BARBERA, copy.getDeviceType());
        assertTrue(copy.isInUserConfirmationState());
    }
}
