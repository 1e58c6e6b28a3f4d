package com.renreria.cdl;

import static com.renreria.cdl.enums.InkDeviceProperty.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Looper;

import com.renreria.bootstrap.lib.InvalidLicenseException;
import com.renreria.cdl.callbacks.EventCallback;
import com.renreria.cdl.callbacks.SetPropertyCallback;
import com.renreria.cdl.deviceservices.DeviceServiceType;
import com.renreria.cdl.deviceservices.EventDeviceService;
import com.renreria.cdl.deviceservices.FileTransferDeviceService;
import com.renreria.cdl.deviceservices.LiveModeDeviceService;
import com.renreria.cdl.enums.InkDeviceAlert;
import com.renreria.cdl.enums.InkDeviceError;
import com.renreria.cdl.enums.InkDeviceEvent;
import com.renreria.cdl.enums.InkDeviceProperty;
import com.renreria.cdl.enums.InkDeviceType;
import com.renreria.cdl.enums.UserAction;
import com.renreria.cdl.exceptions.DeviceIsBusyException;
import com.renreria.cdl.exceptions.InvalidOperationException;
import com.renreria.cdl.exceptions.InvalidValueTypeException;
import com.renreria.cdlcore.InkDocument;
import com.renreria.cdlcore.InkNode;
import com.renreria.cdlcore.InkStroke;
import com.renreria.smartpad.enums.DeviceType;
import com.renreria.smartpad.enums.SmartPadParameter;
import com.renreria.smartpad.stub.SmartPadStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class SmartPadDeviceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** A BAMBOO_SLATE pad (firmware 1.2.2); forEachLevel goes on to a BAMBOO_SPARK pad (0.0.1). */
    private SmartPadStub pad = new SmartPadStub(context, "C0:FF:EE:00:00:01", DeviceType.COLUMBIA_CONSUMER);
    private final byte[] appId = {1, 2, 3, 4, 5, 6};
    private final List<String> told = new ArrayList<>();
    private final EventCallback events = new EventCallback() {
        @Override
        public void onEvent(InkDeviceEvent event, Object value) {
            told.add(event + "=" + value);
        }

        @Override
        public void onUserActionExpected(UserAction userAction) {
            told.add("expect " + userAction);
        }

        @Override
        public void onUserActionCompleted(UserAction userAction, boolean success) {
            told.add("done " + userAction);
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private InkDeviceInfo scan() {
        List<InkDeviceInfo> found = new ArrayList<>();
        InkDeviceScanner scanner = new InkDeviceScanner(context);
        scanner.scan(found::add);
        idle();
        scanner.stop();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Connects a new device subscribed for events; the user confirms on the pad. */
    private SmartPadDevice connect() {
        InkDeviceInfo info = scan();
        SmartPadDevice device = new SmartPadDevice(context, info);
        ((EventDeviceService) device.getDeviceService(DeviceServiceType.EVENT_DEVICE_SERVICE)).subscribe(events);
        final boolean[] connected = {false};
        device.connect(info, appId, () -> connected[0] = true);
        idle();
        pad.pressButton();
        idle();
        assertTrue(connected[0]);
        return device;
    }

    private interface Check {
        void run(SmartPadDevice device, boolean spark) throws Exception;
    }

    /** Connects the BAMBOO_SLATE pad, then a BAMBOO_SPARK pad, and checks each connected device. */
    private void forEachLevel(Check check) throws Exception {
        for (boolean spark : new boolean[]{false, true}) {
            if (spark) {
                pad = new SmartPadStub(context, "C0:FF:EE:00:00:02", DeviceType.DISCOVERY);
            }
            told.clear();
            SmartPadDevice device = connect();
            check.run(device, spark);
            device.dispose();
            idle();
        }
    }

    @Test
    public void scannerReportsOnlyPadsAwaitingConfirmation() {
        pad.confirming = false;
        pad.turnOn();
        assertNull(scan());

        pad.holdButton();
        InkDeviceInfo info = scan();
        assertEquals("Smart Pad (C0:FF:EE:00:00:01)", info.toString());
        assertEquals(InkDeviceType.BAMBOO_SLATE, info.getDeviceType());
    }

    @Test
    public void licenceRefusesClientAndLiveMode() {
        InkDeviceInfo info = scan();
        assertThrows(InvalidLicenseException.class, () -> InkDeviceFactory.createClient(context, info));

        LiveModeDeviceService live = (LiveModeDeviceService) new SmartPadDevice(context, info)
                .getDeviceService(DeviceServiceType.LIVE_MODE_DEVICE_SERVICE);
        assertThrows(InvalidLicenseException.class, () -> live.enable(null));
        assertFalse(live.isEnabled());
    }

    @Test
    public void connectsOnceUserConfirmsAndRefusesBadAppId() throws Exception {
        SmartPadDevice device = new SmartPadDevice(context, scan());
        assertThrows(IllegalArgumentException.class, () -> device.connect(scan(), new byte[5], () -> { }));

        forEachLevel((connected, spark) -> {
            assertEquals(asList("expect TAP_BUTTON_TO_CONFIRM_CONNECTION", "done TAP_BUTTON_TO_CONFIRM_CONNECTION"), told);
            assertArrayEquals(appId, pad.central);
            // the connection set the pad's clock
            assertEquals(System.currentTimeMillis(), pad.time, 60000);
        });
    }

    @Test
    public void getPropertiesReturnsPadValuesInPropertyOrder() throws Exception {
        forEachLevel((device, spark) -> {
            TreeMap<InkDeviceProperty, Object> got = new TreeMap<>();
            // the pad holds no connection interval: that property is skipped
            device.getProperties(asList(POINTS_RATE, CONNECTION_INTERVAL, IS_CHARGING, BATTERY_LEVEL, NOTE_WIDTH,
                    DATE_TIME, ELECTRONIC_SERIAL_NUMBER, DEVICE_ID, DEVICE_NAME), got::putAll);
            // each skipped property delays the next request by 20 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

            // firmware 0.0.1 reports the serial number and the parameters unsupported: they are skipped
            assertEquals(spark ? asList(DEVICE_NAME, DEVICE_ID, BATTERY_LEVEL, IS_CHARGING, DATE_TIME, NOTE_WIDTH)
                    : asList(DEVICE_NAME, DEVICE_ID, ELECTRONIC_SERIAL_NUMBER, BATTERY_LEVEL, IS_CHARGING, DATE_TIME,
                    NOTE_WIDTH, POINTS_RATE), new ArrayList<>(got.keySet()));
            assertEquals(spark ? asList("Smart Pad", "1020304050607080", 80, false, pad.time, 21600)
                    : asList("Smart Pad", "1020304050607080", "SP-000123", 80, false, pad.time, 21600, 200),
                    new ArrayList<>(got.values()));
        });
    }

    @Test
    public void setPropertyChangesPadAndRefusesWrongTypeOrBusyDevice() throws Exception {
        SmartPadDevice device = connect();
        List<Object> results = new ArrayList<>();
        SetPropertyCallback callback = new SetPropertyCallback() {
            @Override
            public void onPropertySet(InkDeviceProperty property) {
                results.add(property);
            }

            @Override
            public void onError(InkDeviceError error) {
                results.add(error);
            }
        };

        device.setProperty(DEVICE_NAME, "Desk Pad", callback);
        assertThrows(DeviceIsBusyException.class, () -> device.setProperty(POINTS_RATE, 100, callback));
        idle();
        assertThrows(InvalidValueTypeException.class, () -> device.setProperty(POINTS_RATE, 100L, callback));
        device.setProperty(POINTS_RATE, 100, callback);
        idle();
        device.setProperty(SMARTPAD_FW_PROTOCOL_LEVEL, 1, callback);
        idle();
        // a write the pad refuses for its mode (NACK 2) is reported as a failed operation
        pad.refuseNext(2);
        device.setProperty(POINTS_RATE, 120, callback);
        idle();

        assertEquals(asList(DEVICE_NAME, POINTS_RATE, InkDeviceError.READ_ONLY_PROPERTY, InkDeviceError.OPERATION_FAILED), results);
        assertEquals("Desk Pad", pad.name);
        assertEquals(100, (int) pad.params.get(SmartPadParameter.POINTS_RATE.getValue()));
    }

    @Test
    public void connectionAndReadsOutlastRefusalsAndLinkLoss() throws Exception {
        // the pad gives no note height and refuses to set its clock
        pad.params.remove(SmartPadParameter.NOTE_HEIGHT.getValue());
        InkDeviceInfo info = scan();
        SmartPadDevice device = new SmartPadDevice(context, info);
        ((FileTransferDeviceService) device.getDeviceService(DeviceServiceType.FILE_TRANSFER_DEVICE_SERVICE)).setTransformationMatrix(new Matrix());
        TreeMap<InkDeviceProperty, Object> got = new TreeMap<>();
        device.getProperties(asList(DEVICE_NAME), got::putAll);
        final boolean[] connected = {false};
        device.connect(info, appId, () -> connected[0] = true);
        idle();
        pad.refuseNext(1);
        pad.pressButton();
        idle();

        // the request made before connecting ran once the setup was done
        assertTrue(connected[0]);
        assertEquals("Smart Pad", got.get(DEVICE_NAME));

        // a read the pad refuses for its mode (NACK 2) is skipped like an unsupported one
        got.clear();
        pad.refuseNext(2);
        device.getProperties(asList(BATTERY_LEVEL, DEVICE_NAME), got::putAll);
        idle();
        assertEquals(asList(DEVICE_NAME), new ArrayList<>(got.keySet()));

        // the link drops before the pad answers a read; once it is back the device takes requests
        device.getProperties(asList(DEVICE_NAME), got::putAll);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(pad.address))
                .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        got.clear();
        device.getProperties(asList(BATTERY_LEVEL), got::putAll);
        idle();
        assertEquals(asList(BATTERY_LEVEL), new ArrayList<>(got.keySet()));
    }

    @Test
    public void fileTransferTurnsNotesIntoDocumentsAndEmptiesPad() throws Exception {
        forEachLevel(this::transfersNotes);
    }

    private void transfersNotes(SmartPadDevice device, boolean spark) throws Exception {
        int[][][] notes = {
                {{1000, 2000, 900, 1600, 2300, 1200, 2200, 2600, 1500}, {5000, 5000, 800, 5000, 6000, 900}},
                {{8000, 3000, 1000, 8600, 2000, 1100, 9200, 1000, 1300, 9800, 0, 1400}}};
        pad.addNote(1700000100000L, notes[0]);
        pad.addNote(1700000200000L, notes[1]);
        FileTransferDeviceService files = (FileTransferDeviceService) device.getDeviceService(DeviceServiceType.FILE_TRANSFER_DEVICE_SERVICE);
        Matrix shift = new Matrix();
        shift.setTranslate(100, -50);
        files.setTransformationMatrix(shift);
        List<InkDocument> documents = new ArrayList<>();

        files.enable(documents::add);
        assertThrows(InvalidOperationException.class, () -> files.enable(documents::add));
        // each connection syncs, and the client drops the link after the sync
        for (int i = 0; i < 10000 && (documents.size() < 2 || pad.isConnected()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        files.disable();
        idle();

        assertTrue(pad.notes.isEmpty());
        assertEquals(2, documents.size());
        // pad units are shifted, then scaled to the A4 page by the note height
        float scale = 864f / pad.params.get(SmartPadParameter.NOTE_HEIGHT.getValue());
        for (int n = 0; n < notes.length; n++) {
            List<InkStroke> strokes = new ArrayList<>();
            for (InkNode node : documents.get(n).getRoot()) {
                if (node instanceof InkStroke) {
                    strokes.add((InkStroke) node);
                }
            }
            assertEquals(notes[n].length, strokes.size());
            for (int s = 0; s < strokes.size(); s++) {
                int[] points = notes[n][s];
                FloatBuffer path = strokes.get(s).getPath().points();
                int stride = strokes.get(s).getPath().stride();
                assertEquals(points.length / 3, strokes.get(s).getPath().totalPointsSize() / stride);
                for (int i = 0; i < points.length / 3; i++) {
                    assertEquals((points[3 * i] + 100) * scale, path.get(i * stride), 1e-3);
                    assertEquals((points[3 * i + 1] - 50) * scale, path.get(i * stride + 1), 1e-3);
                }
            }
        }
        assertFalse(files.isEnabled());
    }

    @Test
    public void eventsAndAlertReachTheirCallbacks() {
        SmartPadDevice device = connect();
        List<InkDeviceAlert> alerts = new ArrayList<>();
        device.subscribe(alerts::add);
        told.clear();

        pad.pressButton();
        pad.setBattery(55, true);
        idle();
        // another application puts the pad into confirmation; the link drops and comes back
        pad.holdButton();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(pad.address))
                .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        pad.confirmationTimeout();
        idle();

        assertEquals(asList("BUTTON_PRESSED_EVENT=true", "BATTERY_LEVEL_EVENT=55", "IS_CHARGING_EVENT=true",
                "expect TAP_BUTTON_TO_CONFIRM_CONNECTION", "CONNECTION_CONFIRMATION_TIMEOUT=true"), told);
        assertEquals(asList(InkDeviceAlert.DEVICE_TRYING_TO_CONNECT_TO_ANOTHER_APPLICATION), alerts);
    }
}
