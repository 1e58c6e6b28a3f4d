// Stands in for the smart pad device (a Bluetooth LE pen tablet). It plugs into Robolectric's
// Bluetooth shadows: it advertises to the LE scanner, takes the GATT connection that BleClient
// makes, and answers every command of com.renreria.smartpad.commons.Protocol from its own state.
package com.renreria.smartpad.stub;

import static com.renreria.smartpad.commons.Protocol.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.renreria.smartpad.SmartPadClient;
import com.renreria.smartpad.enums.DeviceType;
import com.renreria.smartpad.enums.SmartPadParameter;
import com.renreria.smartpad.utils.ByteUtils;
import com.renreria.smartpad.utils.SmartPadDecompressor;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * A smart pad in range of the phone. Created switched on (the phone's Bluetooth and its LE
 * feature are turned on too), it advertises, in user-confirmation state until a central is
 * authorized. Answers go out on the main looper, so a test idles it after each call.
 */
public class SmartPadStub implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    private static final int REALTIME = 0, READY = 2;

    /** A stored note: strokes of x, y, pressure triples, drawn one second apart from time. */
    public static class Note {
        public final long time;
        final int[][] strokes;

        Note(long time, int[][] strokes) {
            this.time = time;
            this.strokes = strokes;
        }
    }

    public final String address;
    private final DeviceType type;
    /** SmartPadClient.FIRMWARE_* level the pad's firmware speaks (stored-file and live formats). */
    private final int level;
    public String name = "Smart Pad";
    private final String esn = "SP-000123";
    private final byte[] id = {0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, (byte) 0x80};
    /** BLE and MCU firmware versions, eight hex digits each. */
    private final String[] versions = {"01020300", "02010200"};
    public byte[] firmware = new byte[0];
    /**
     * The pad's clock stays at this value unless the client sets the date. Unlike a running device
     * clock, it does not advance with time.
     */
    public long time = 1700000000000L;
    private int battery = 80;
    private boolean charging;
    private int mode = READY;
    public final TreeMap<Integer, Integer> params = new TreeMap<>();
    public final List<Note> notes = new ArrayList<>();
    /** In user-confirmation mode: advertises so and waits for an Authorize and a button press. */
    public boolean confirming = true;
    /** The last authorized central id. */
    public byte[] central;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final BluetoothLeScanner scanner;
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Set<UUID> enabled = new HashSet<>();
    private final ByteArrayOutputStream newName = new ByteArrayOutputStream();
    private ScanResult advertisement;
    private BluetoothGatt gatt;
    private BluetoothGattCallback client;
    private byte[] pendingAuthorize;
    private ByteArrayOutputStream image;
    private int refusal;
    private long modeSince;

    public SmartPadStub(Context context, String address, DeviceType type) {
        this.address = address;
        this.type = type;
        level = type == DeviceType.DISCOVERY ? SmartPadClient.FIRMWARE_0_0_1
                : type == DeviceType.COLUMBIA_CONSUMER ? SmartPadClient.FIRMWARE_1_2_2
                : type == DeviceType.BARBERA ? SmartPadClient.FIRMWARE_2_1_3
                : type == DeviceType.VIPER ? SmartPadClient.FIRMWARE_2_2_0 : SmartPadClient.FIRMWARE_2_1_2;
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        scanner = adapter.getBluetoothLeScanner();
        resetParams();
        turnOn();
    }

    /** Switches the pad on: it takes connections and advertises its present state. */
    public void turnOn() {
        shadowOf(device).setGattConnectionInterceptor(this);
        advertise();
    }

    public boolean isConnected() {
        return gatt != null;
    }

    public void addNote(long time, int[]... strokes) {
        notes.add(new Note(time, strokes));
    }

    /** Answers a pending Authorize (the user confirms), else sends a button event. */
    public void pressButton() {
        if (pendingAuthorize != null) {
            central = pendingAuthorize;
            pendingAuthorize = null;
            confirming = false;
            answer(RESPONSE_USER_CONFIRMATION_ACKNOWLEDGED);
            advertise();
        } else {
            send(CHARACTERISTIC_EVENTS_NOTIFY, RESPONSE_BUTTON_PRESSED);
        }
    }

    /** Enters user-confirmation mode, as when the user holds the button (or another app pairs). */
    public void holdButton() {
        confirming = true;
        advertise();
    }

    /** The user confirmation runs out: a pending Authorize gets the time-out answer. */
    public void confirmationTimeout() {
        if (pendingAuthorize != null) {
            pendingAuthorize = null;
            confirming = false;
            answer(RESPONSE_USER_CONFIRMATION_TIMED_OUT);
            advertise();
        }
    }

    /** The next command is answered with NACK of this code (1 general, 2 invalid state ...). */
    public void refuseNext(int nackCode) {
        refusal = nackCode;
    }

    public void setBattery(int level, boolean charging) {
        battery = level;
        this.charging = charging;
        send(CHARACTERISTIC_EVENTS_NOTIFY, tlv(TAG_BATTERY_EVENT, new byte[]{(byte) level, (byte) (charging ? 1 : 0)}));
    }

    /** The user starts a new layer on the pad: the new-layer event A6 00. */
    public void newLayer() {
        send(CHARACTERISTIC_EVENTS_NOTIFY, new byte[]{(byte) 0xA6, 0});
    }

    /** Draws one stroke (x, y, pressure triples); in real-time mode it goes out live. */
    public void draw(int... xyp) {
        if (mode != REALTIME) {
            return;
        }
        send(CHARACTERISTIC_REAL_TIME_DATA_TRANSFER_NOTIFY, level >= SmartPadClient.FIRMWARE_2_1_2
                ? tlv(RESPONSE_REAL_TIME_SART_PACKET_RECEIVED[0], concat(ByteUtils.gateDateUxTimestamp48(time), new byte[]{1}, new byte[8]))
                : tlv(RESPONSE_REAL_TIME_SART_PACKET_RECEIVED[0], concat(new byte[2], ByteUtils.shortToLE((int) ((SystemClock.uptimeMillis() - modeSince) / 5)))));
        int[] points = Arrays.copyOf(xyp, xyp.length + 3);
        points[xyp.length] = xyp[xyp.length - 3];
        points[xyp.length + 1] = xyp[xyp.length - 2];
        for (int i = 0; i < points.length; i += 9) {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            for (int j = i; j < Math.min(i + 9, points.length); j++) {
                packet.write(ByteUtils.shortToLE(points[j]), 0, 2);
            }
            send(CHARACTERISTIC_REAL_TIME_DATA_TRANSFER_NOTIFY, tlv(TAG_REAL_TIME_POINTS, packet.toByteArray()));
        }
    }

    // --- the GATT link -----------------------------------------------------------------------

    @Override
    public void onNewGattConnection(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        final BluetoothGattCallback callback = shadow.getGattCallback();
        characteristics.clear();
        enabled.clear();
        shadow.addDiscoverableService(service(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, CHARACTERISTIC_COMMAND_NOTIFY, CHARACTERISTIC_EVENTS_NOTIFY));
        shadow.addDiscoverableService(service(SERVICE_REAL_TIME_DATA_TRANSFER, CHARACTERISTIC_REAL_TIME_DATA_TRANSFER_NOTIFY, CHARACTERISTIC_REAL_TIME_DATA_TRANSFER_INDICATE));
        shadow.addDiscoverableService(service(SERVICE_RECORDING_MODE_DATA_TRANSFER, CHARACTERISTIC_RECORDING_MODE_WRITE, CHARACTERISTIC_RECORDING_MODE_NOTIFY, CHARACTERISTIC_RECORDING_MODE_INDICATE));
        // The pad sees what the client writes by standing between the shadow and its callback.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt g, final int status, final int state) {
                if (state != BluetoothProfile.STATE_DISCONNECTED) {
                    callback.onConnectionStateChange(g, status, state);
                    return;
                }
                if (g == gatt) {
                    gatt = null;
                    client = null;
                    pendingAuthorize = null;
                    image = null;
                }
                // As on a phone, the link loss arrives later and not at all once the client closed
                // the GATT; the pad, free again, advertises for a central that still scans.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!shadow.isClosed()) {
                            callback.onConnectionStateChange(g, status, state);
                        }
                        advertise();
                    }
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                callback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                if (!Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    enabled.add(descriptor.getCharacteristic().getUuid());
                }
                callback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
                final UUID uuid = c.getUuid();
                final byte[] value = c.getValue().clone();
                // As on a phone, the stack confirms a write later and refuses another one till then.
                shadow.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        shadow.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                        callback.onCharacteristicWrite(g, c, status);
                        receive(uuid, value);
                    }
                });
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                gatt = newGatt;
                client = callback;
                shadow.notifyConnection(address);
            }
        });
    }

    private BluetoothGattService service(UUID uuid, UUID... ids) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID id : ids) {
            boolean write = id.equals(CHARACTERISTIC_COMMAND_WRITE) || id.equals(CHARACTERISTIC_RECORDING_MODE_WRITE);
            boolean indicate = id.equals(CHARACTERISTIC_REAL_TIME_DATA_TRANSFER_INDICATE) || id.equals(CHARACTERISTIC_RECORDING_MODE_INDICATE);
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id,
                    write ? BluetoothGattCharacteristic.PROPERTY_WRITE : indicate ? BluetoothGattCharacteristic.PROPERTY_INDICATE : BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    write ? BluetoothGattCharacteristic.PERMISSION_WRITE : BluetoothGattCharacteristic.PERMISSION_READ);
            if (!write) {
                c.addDescriptor(new BluetoothGattDescriptor(DESCRIPTOR_CLIENT_CHARACTERISTIC_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(c);
            characteristics.put(id, c);
        }
        return service;
    }

    private void disconnect() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** A notification, sent only on a link whose client enabled it. */
    private void send(UUID uuid, byte[] value) {
        if (client != null && enabled.contains(uuid)) {
            BluetoothGattCharacteristic c = characteristics.get(uuid);
            c.setValue(value);
            client.onCharacteristicChanged(gatt, c);
        }
    }

    private void answer(byte[] value) {
        send(CHARACTERISTIC_COMMAND_NOTIFY, value);
    }

    // --- advertising -------------------------------------------------------------------------

    /** Replaces the advertisement the scanner reports and shows the new one to running scans. */
    private void advertise() {
        Set<ScanResult> stored = ReflectionHelpers.getField(shadowOf(scanner), "scanResults");
        stored.remove(advertisement);
        advertisement = null;
        String model = type == DeviceType.DISCOVERY ? "UG-DIS" : type == DeviceType.COLUMBIA_CONSUMER ? "UG-CLR"
                : type == DeviceType.COLUMBIA_CREATIVE ? "UG-CAT" : type == DeviceType.VIPER ? "WA-VIP" : "WA-BBR";
        if (!confirming) {
            model += model.startsWith("UG") ? ".sa" : ".SI";
        }
        byte[] shownName = Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), Math.min(18, name.getBytes(StandardCharsets.UTF_8).length));
        byte[] record = concat(new byte[]{(byte) (shownName.length + 1), 0x09}, shownName,
                new byte[]{(byte) (model.length() + 1), (byte) 0xFF}, model.getBytes(StandardCharsets.US_ASCII));
        // Every advertisement reports a fixed signal strength of -50. A real scan reports the
        // signal strength it measured.
        advertisement = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
        shadowOf(scanner).addScanResult(advertisement);
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
    }

    // --- commands ----------------------------------------------------------------------------

    private void receive(UUID uuid, byte[] v) {
        if (uuid.equals(CHARACTERISTIC_RECORDING_MODE_WRITE)) {
            if (image != null) {
                image.write(v, 0, v.length);
            }
        } else if (refusal != 0) {
            answer(nack(refusal));
            refusal = 0;
        } else if (v[0] == TAG_AUTHORIZE) {
            if (confirming) {
                pendingAuthorize = Arrays.copyOfRange(v, 2, 8);
            } else {
                answer(nack(1));
            }
        } else if (v[0] == TAG_CHECK_AUTHORIZATION) {
            boolean known = Arrays.equals(Arrays.copyOfRange(v, 2, 8), central);
            answer(confirming ? nack(known ? 6 : 1) : known ? RESPONSE_ACKNOWLEDGED : nack(7));
        } else if (v[0] == TAG_SET_DEVICE_NAME) {
            newName.write(v, 2, v[1]);
            byte[] n = newName.toByteArray();
            if (n[n.length - 1] == 0x0A) {
                name = new String(n, 0, n.length - 1, StandardCharsets.UTF_8);
                newName.reset();
                advertise();
            }
            answer(RESPONSE_ACKNOWLEDGED);
        } else if (is(v, COMMAND_GET_BATTERY_STATE)) {
            answer(tlv(TAG_BATTERY_STATE, new byte[]{(byte) battery, (byte) (charging ? 1 : 0)}));
        } else if (is(v, COMMAND_GET_FIRMWARE_VERSION) || is(v, REQUEST_GET_DEVICE_FIRMWARE_VERSION)) {
            if (v[2] > 1) {
                answer(nack(1));
                return;
            }
            byte[] value = new byte[9];
            value[0] = v[2];
            for (int i = 0; i < 8; i++) {
                char c = versions[v[2]].charAt(i);
                value[i + 1] = (byte) (is(v, COMMAND_GET_FIRMWARE_VERSION) ? c : Character.digit(c, 16));
            }
            answer(tlv(TAG_FIRMWARE_VERSION, value));
        } else if (is(v, REQUEST_GET_DEVICE_NAME_FW020102)) {
            answerInPackets(TAG_DEVICE_NAME, name.getBytes(StandardCharsets.UTF_8));
        } else if (is(v, COMMAND_GET_DATE_TIME_FW020102)) {
            answer(tlv(TAG_DATE_TIME, ByteUtils.gateDateUxTimestamp48(time)));
        } else if (is(v, REQUEST_GET_DEVICE_DATE)) {
            answer(tlv(TAG_DEVICE_DATE, ByteUtils.getDate(time)));
        } else if (is(v, REQUEST_SET_DEVICE_DATE)) {
            time = ByteUtils.getMilliseconds(v, 2);
            answer(RESPONSE_ACKNOWLEDGED);
        } else if (is(v, COMMAND_GET_ESN)) {
            answer(tlv(TAG_ESN, esn.getBytes(StandardCharsets.US_ASCII)));
        } else if (is(v, REQUEST_GET_DEVICE_ID)) {
            answer(tlv(TAG_DEVICE_ID, id));
        } else if (is(v, COMMAND_GET_MODE)) {
            answer(tlv(TAG_MODE, new byte[]{(byte) mode}));
        } else if (is(v, COMMAND_SWITCH_MODE)) {
            mode = v[2];
            modeSince = SystemClock.uptimeMillis();
            answer(RESPONSE_ACKNOWLEDGED);
        } else if (is(v, COMMAND_GET_PARAM)) {
            int param = ByteUtils.bytesToUShortLE(v, 2);
            answer(params.containsKey(param) ? tlv(TAG_PARAM, concat(ByteUtils.shortToLE(param), ByteUtils.int32ToLE(params.get(param)))) : nack(1));
        } else if (is(v, COMMAND_SET_PARAM)) {
            int param = ByteUtils.bytesToUShortLE(v, 2);
            if (!params.containsKey(param)) {
                answer(nack(1));
            } else if (param == SmartPadParameter.NOTE_WIDTH.getValue() || param == SmartPadParameter.NOTE_HEIGHT.getValue()
                    || param == SmartPadParameter.SMARTPAD_FW_PROTOCOL_LEVEL.getValue()) {
                answer(nack(3));
            } else {
                params.put(param, ByteUtils.bytesToUINT32LE(v, 4));
                answer(RESPONSE_ACKNOWLEDGED);
            }
        } else if (is(v, COMMAND_GET_SUPPORTED_PARAMS)) {
            ByteArrayOutputStream entries = new ByteArrayOutputStream();
            for (Map.Entry<Integer, Integer> e : params.entrySet()) {
                entries.write(ByteUtils.shortToLE(e.getKey()), 0, 2);
                entries.write(ByteUtils.int32ToLE(e.getValue()), 0, 4);
            }
            answerInPackets(TAG_SUPPORTED_PARAMS, entries.toByteArray());
        } else if (is(v, COMMAND_RESET_TO_DEFAULTS)) {
            resetParams();
            answer(RESPONSE_ACKNOWLEDGED);
        } else if (is(v, COMMAND_FORCE_DISCONNECT_AND_GO_IDLE)) {
            if (v[2] == COMMAND_FORCE_DISCONNECT_AND_GO_IDLE[2]) {
                mode = READY;
            }
            answer(RESPONSE_ACKNOWLEDGED);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    disconnect();
                }
            });
        } else if (is(v, COMMAND_GET_FILES_COUNT)) {
            answer(tlv(TAG_FILES_COUNT, ByteUtils.shortToLE(notes.size())));
        } else if (is(v, COMMAND_GET_FILE_INFO) || is(v, COMMAND_DOWNLOAD_OLDEST_FILE) || is(v, REQUEST_FILE_UPLOAD)) {
            if (notes.isEmpty()) {
                answer(nack(1));
                return;
            }
            byte[] file = file(notes.get(0));
            byte[] info = concat(ByteUtils.int32ToLE(file.length), ByteUtils.gateDateUxTimestamp48(notes.get(0).time));
            if (is(v, COMMAND_GET_FILE_INFO)) {
                answer(tlv(TAG_FILE_INFO, info));
                return;
            }
            boolean old = is(v, REQUEST_FILE_UPLOAD);
            answer(old ? RESPONSE_FILE_UPLOAD_STARTED : concat(RESPONSE_FILE_DOWNLOAD_STARTED, info));
            for (int i = 0; i < file.length; i += 20) {
                send(CHARACTERISTIC_RECORDING_MODE_NOTIFY, Arrays.copyOfRange(file, i, Math.min(i + 20, file.length)));
            }
            byte[] le = ByteUtils.int32ToLE(crc(file));
            answer(old ? concat(RESPONSE_FILE_UPLOAD_CRC_VALUE_RECEIVED, new byte[]{le[3], le[2], le[1], le[0]}) : concat(RESPONSE_FILE_UPLOAD_ENDED, le));
        } else if (is(v, REQUEST_COMPLETE_FILE_UPLOAD)) {
            if (v[2] == 1 && !notes.isEmpty()) {
                notes.remove(0);
            }
        } else if (is(v, COMMAND_DELETE_OLDEST_FILE)) {
            if (notes.isEmpty()) {
                answer(nack(1));
            } else {
                notes.remove(0);
                answer(RESPONSE_ACKNOWLEDGED);
            }
        } else if (is(v, COMMAND_FORMAT_MEMORY)) {
            notes.clear();
            answer(RESPONSE_ACKNOWLEDGED);
        } else if (is(v, REQUEST_FIRMWARE_UPDATE)) {
            image = null;
            answer(RESPONSE_ACKNOWLEDGED);
        } else if (is(v, REQUEST_FIRMWARE_UPDATE_START)) {
            image = new ByteArrayOutputStream();
            answer(RESPONSE_ACKNOWLEDGED);
        } else if (is(v, REQUEST_FIRMWARE_UPDATE_END)) {
            byte[] received = image == null ? new byte[0] : image.toByteArray();
            boolean good = received.length > 0 && (int) crc(received) == ByteUtils.bytesToUINT32LE(v, 3);
            if (good) {
                firmware = received;
            }
            image = null;
            answer(good ? RESPONSE_FIRMWARE_UPDATE_SUCCESS : RESPONSE_FIRMWARE_UPDATE_FAIL);
        } else {
            answer(nack(1));
        }
    }

    private void resetParams() {
        params.clear();
        params.put(SmartPadParameter.NOTE_WIDTH.getValue(), 21600);
        params.put(SmartPadParameter.NOTE_HEIGHT.getValue(), 14800);
        params.put(SmartPadParameter.USER_CONFIRMATION_TIMEOUT.getValue(), 30);
        params.put(SmartPadParameter.SMARTPAD_FW_PROTOCOL_LEVEL.getValue(), level);
        params.put(SmartPadParameter.POINTS_RATE.getValue(), 200);
    }

    /**
     * A stored file as SmartPadDataParser reads it: per stroke a descriptor (FILE_VERSION_01,
     * from firmware 2.1.2) or a time offset (FILE_VERSION_00), the points, and an end chunk of
     * FF bytes; every 8-byte chunk written with the decompressor's "absolute values" code.
     */
    private byte[] file(Note note) {
        boolean v01 = level >= SmartPadClient.FIRMWARE_2_1_2;
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        for (int s = 0; s < note.strokes.length; s++) {
            // The descriptor's flags (pen id, new layer, pen type) stay 0: no pen is recorded.
            byte[] head = v01 ? concat(new byte[]{(byte) 0xFA, 0}, ByteUtils.gateDateUxTimestamp48(note.time + s * 1000L))
                    : concat(new byte[]{(byte) 0xFF, (byte) 0xEE, 0, 0}, ByteUtils.int32ToLE(s * 1000));
            chunks.write(head, 0, 8);
            int[] p = note.strokes[s];
            for (int i = 0; i < p.length; i += 3) {
                chunks.write(concat(new byte[]{(byte) 0xFF, (byte) 0xFF}, ByteUtils.shortToLE(p[i]), ByteUtils.shortToLE(p[i + 1]), ByteUtils.shortToLE(p[i + 2])), 0, 8);
            }
            byte[] end = new byte[8];
            Arrays.fill(end, (byte) 0xFF);
            chunks.write(end, 0, 8);
        }
        byte[] raw = chunks.toByteArray();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(ByteUtils.int32ToLE(v01 ? SmartPadDecompressor.FILE_VERSION_01 : SmartPadDecompressor.FILE_VERSION_00), 0, 4);
        file.write(new byte[12], 0, v01 ? 12 : 0);
        for (int i = 0; i < raw.length; i += 8) {
            file.write(0xFF);
            file.write(raw, i, 8);
        }
        return file.toByteArray();
    }

    /** Packets of at most 18 value bytes; a shorter (possibly empty) one is the last. */
    private void answerInPackets(int tag, byte[] data) {
        for (int i = 0; ; i += 18) {
            int n = Math.min(18, data.length - i);
            answer(tlv(tag, Arrays.copyOfRange(data, i, i + n)));
            if (n < 18) {
                return;
            }
        }
    }

    private static boolean is(byte[] v, byte[] command) {
        return v[0] == command[0];
    }

    private static byte[] nack(int code) {
        return new byte[]{TAG_ACK_NACK, 1, (byte) code};
    }

    private static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static byte[] tlv(int tag, byte[] value) {
        return concat(new byte[]{(byte) tag, (byte) value.length}, value);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
