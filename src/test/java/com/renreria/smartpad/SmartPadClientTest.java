/*
 * Exercises SmartPadClient, built by SmartPadClientFactory, against SmartPadStub under
 * Robolectric, where Bluetooth exchanges run as tasks on the main looper. One dynamic proxy,
 * recorder, implements all the callback interfaces and appends each call as text to calls, so each
 * test asserts a whole callback sequence in order. connect builds a pad and a client for a
 * firmware level from 1 to 5, registers the recorder and authorizes. Tests then drive the client
 * through send, which idles the looper after each step. Some reach the client's internal BleClient
 * by reflection to run commands and chains directly.
 */
package com.renreria.smartpad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Looper;

import com.renreria.smartpad.callbacks.ConnectionCallback;
import com.renreria.smartpad.callbacks.FirmwareUpdateCallback;
import com.renreria.smartpad.callbacks.GetSmartPadInfoCallback;
import com.renreria.smartpad.callbacks.HandshakeCallback;
import com.renreria.smartpad.callbacks.SetSmartPadInfoCallback;
import com.renreria.smartpad.callbacks.SmartPadEventsCallback;
import com.renreria.smartpad.callbacks.SmartPadRealTimeCallback;
import com.renreria.smartpad.callbacks.SmartPadSyncCallback;
import com.renreria.smartpad.clients.SmartPadClientFactory;
import com.renreria.smartpad.commands.fw000100.SyncFilesCommandChain;
import com.renreria.smartpad.commands.fw000100.UpdateFirmwareCommandChain;
import com.renreria.smartpad.commands.fw020102.SetDeviceName;
import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.core.BleClient;
import com.renreria.smartpad.core.commands.CommandChain;
import com.renreria.smartpad.core.commands.ReadCommand;
import com.renreria.smartpad.enums.DeviceType;
import com.renreria.smartpad.enums.FirmwareType;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.enums.SmartPadParameter;
import com.renreria.smartpad.stub.SmartPadStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * SmartPadClient against the smart-pad stand-in, at each firmware level the code knows.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartPadClientTest {
    /**
     * Identity the client presents when authorizing; after connect the pad's stored central equals
     * it.
     */
    private static final byte[] APP_ID = {1, 2, 3, 4, 5, 6};
    /** The pad model of each firmware level. */
    private static final DeviceType[] MODELS = {DeviceType.DISCOVERY, DeviceType.COLUMBIA_CONSUMER,
            DeviceType.COLUMBIA_CREATIVE, DeviceType.BARBERA, DeviceType.VIPER};

    /**
     * Robolectric's application, shared by every pad and client a test creates.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /** Every callback call, as "name[arguments]" (a point without its time, a file without size and date). */
    private final List<String> calls = new ArrayList<>();
    /**
     * One dynamic proxy implements every callback interface listed, so the same object is
     * registered for all of them and passed for firmware updates.
     */
    private final Object recorder = Proxy.newProxyInstance(SmartPadClient.class.getClassLoader(),
            new Class<?>[]{ConnectionCallback.class, HandshakeCallback.class, GetSmartPadInfoCallback.class, SetSmartPadInfoCallback.class,
                    SmartPadSyncCallback.class, SmartPadRealTimeCallback.class, SmartPadEventsCallback.class, FirmwareUpdateCallback.class},
            (proxy, method, args) -> {
                String name = method.getName();
                Object[] shown = name.equals("onPathPoint") ? Arrays.copyOf(args, 4) : name.equals("onFileTransferred") ? Arrays.copyOf(args, 2) : args;
                // Methods without arguments get args null and are logged by bare name, like
                // onConnected; others get their arguments in brackets, like onSyncStarted[2].
                calls.add(name + (shown == null ? "" : Arrays.deepToString(shown)));
                // Boolean callbacks answer true, except onCRCFailed, which answers false; every
                // other callback gets null, which void methods ignore.
                return method.getReturnType() == boolean.class ? !name.equals("onCRCFailed") : null;
            });
    /**
     * Replaced by each connect call, so a loop over levels works on a fresh pad each time.
     */
    private SmartPadStub pad;
    private SmartPadClient client;

    /**
     * Lets send take both client methods returning boolean and lambdas that may throw; send
     * discards the result.
     */
    private interface Step {
        boolean run() throws Exception;
    }

    /** Runs each call to the client and lets the pad answer before the next. */
    private void send(Step... steps) throws Exception {
        for (Step step : steps) {
            step.run();
            // Without this idle, the next request would go out while the pad's answer to this one
            // still waits in the looper queue.
            idle();
        }
    }

    /**
     * Runs the tasks due on the main looper without moving its clock, so delayed tasks need
     * idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A client of the level, connected to a pad of that level and authorized by its button. */
    private void connect(int level) throws Exception {
        // The address ends in the level, e.g. level 3 gives 00:11:22:33:44:03; MODELS is indexed
        // from 0, so level, and any FIRMWARE_ constant passed here, must lie in 1 to 5.
        pad = new SmartPadStub(context, "00:11:22:33:44:0" + level, MODELS[level - 1]);
        // Client and pad share the model, so the client speaks the pad's firmware level.
        client = SmartPadClientFactory.createClient(context, MODELS[level - 1], APP_ID);
        // No firmware update callback is set here; updateFirmware takes one per call.
        client.setConnectionCallback((ConnectionCallback) recorder);
        client.setHandshakeCallback((HandshakeCallback) recorder);
        client.setGetDeviceInfoCallback((GetSmartPadInfoCallback) recorder);
        client.setSetDeviceInfoCallback((SetSmartPadInfoCallback) recorder);
        client.setSyncCallback((SmartPadSyncCallback) recorder);
        client.setRealTimeCallback((SmartPadRealTimeCallback) recorder);
        client.setSmartPadEventsCallback((SmartPadEventsCallback) recorder);
        // Authorization is completed by the button press that follows, which the first test's call
        // list shows as onUserConfirmationSuccess.
        send(() -> {
            client.connect(pad.address);
            return true;
        }, client::authorize);
        pad.pressButton();
        idle();
    }

    private void disconnect() {
        // stop ends the link; idling delivers onDisconnected, which clear then drops so the next
        // level starts from an empty list.
        client.stop();
        idle();
        calls.clear();
    }

    /**
     * Keeps, in order, the calls starting with prefix, for tests that check one callback among
     * many.
     */
    private List<String> only(String prefix) {
        return calls.stream().filter(c -> c.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void connectsAndAuthorizesAtEachFirmwareLevel() throws Exception {
        // Levels 1 to 5 cover every entry of MODELS.
        for (int level = 1; level <= 5; level++) {
            connect(level);
            send(client::checkAuthorization);
            // The client reports the level its model maps to, here equal to the loop index.
            assertEquals(level, client.getFirmwareComplianceLevel());
            assertEquals(asList("onConnecting", "onConnected", "onUserConfirmationSuccess", "onAuthorizationSuccess"), calls);
            assertArrayEquals(APP_ID, pad.central);
            disconnect();
        }
    }

    @Test
    public void readsThePadsProperties() throws Exception {
        connect(SmartPadClient.FIRMWARE_2_1_2);
        calls.clear();
        // Ten reads in one send, each answered before the next, so the replies arrive in request
        // order.
        send(client::getDeviceName, client::getDeviceID, client::getESN, () -> client.getFirmwareVersion(FirmwareType.BLE),
                () -> client.getFirmwareVersion(FirmwareType.MCU), client::getBatteryState, client::getDateTime, client::getNoteSize,
                client::getDeviceState, () -> client.getParam(SmartPadParameter.POINTS_RATE));
        assertEquals(asList("onDeviceNameReceived[Smart Pad]", "onDeviceIdReceived[1020304050607080]", "onElectronicSerialNumberReceived[SP-000123]",
                "onFirmwareVersionReceived[BLE, 01020300]", "onFirmwareVersionReceived[MCU, 02010200]", "onBatteryStatusReceived[80, false]",
                "onDateTimeReceived[1700000000000]", "onNoteSizeReceived[21600, 14800]", "onDeviceModeReceived[READY]",
                "onParamValueReceived[POINTS_RATE, 200]"), calls);
    }

    @Test
    public void firstFirmwareReadsWithItsOwnCommands() throws Exception {
        connect(SmartPadClient.FIRMWARE_0_0_1);
        calls.clear();
        // The oldest firmware answers the first four reads; the serial number and parameter
        // requests end in onError with no received callback.
        send(client::getDeviceName, () -> client.getFirmwareVersion(FirmwareType.MCU), client::getDateTime, client::getNoteSize,
                client::getESN, () -> client.getParam(SmartPadParameter.POINTS_RATE));
        assertEquals(asList("onDeviceNameReceived[Smart Pad]", "onFirmwareVersionReceived[MCU, 02010200]", "onDateTimeReceived[1700000000000]",
                "onNoteSizeReceived[21600, 14800]", "onError[ERROR_COMMAND_NOT_SUPPORTED_BY_THE_DEVICE]",
                "onError[ERROR_COMMAND_NOT_SUPPORTED_BY_THE_DEVICE]"), calls);
    }

    @Test
    public void setsNameDateAndParameter() throws Exception {
        connect(SmartPadClient.FIRMWARE_2_1_2);
        calls.clear();
        // Writes three settings, then reads each back; matching values show the pad kept them.
        send(() -> client.setDeviceName("Consulting room pad 7"), () -> client.setDateTime(1710000000000L),
                () -> client.setParam(SmartPadParameter.USER_CONFIRMATION_TIMEOUT, 60),
                client::getDeviceName, client::getDateTime, () -> client.getParam(SmartPadParameter.USER_CONFIRMATION_TIMEOUT));
        assertEquals(asList("onDeviceNameSet", "onDateTimeSet", "onParamSet", "onDeviceNameReceived[Consulting room pad 7]",
                "onDateTimeReceived[1710000000000]", "onParamValueReceived[USER_CONFIRMATION_TIMEOUT, 60]"), calls);
    }

    @Test
    public void readDroppedByADisconnectInItsDelayIsNotRun() throws Exception {
        connect(SmartPadClient.FIRMWARE_2_1_2);
        calls.clear();
        // ReflectionHelpers reads the client's private field named ble, so renaming that field
        // breaks these tests at run time.
        BleClient ble = ReflectionHelpers.getField(client, "ble");
        assertTrue(ble.execute(new ReadCommand() {
            public UUID getServiceUUID() {
                return Protocol.SERVICE_COMMAND;
            }

            public UUID createCommand() {
                return Protocol.CHARACTERISTIC_COMMAND_NOTIFY;
            }

            public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
                calls.add("read");
            }

            public void onCommandSent() {
                calls.add("sent");
            }

            public void onCommandSendFailed() {
                calls.add("failed");
            }
        }));
        // Stopped before the looper runs, so read, sent and failed must not appear afterwards.
        client.stop();
        // The read is posted 100 ms ahead; the disconnect has dropped it by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(asList("onDisconnected"), calls);
    }

    @Test
    public void commandOfTwoPacketsWritesTheSecondOnceTheFirstIsConfirmed() throws Exception {
        connect(SmartPadClient.FIRMWARE_2_1_2);
        calls.clear();
        BleClient ble = ReflectionHelpers.getField(client, "ble");
        // The command gets the name with a trailing newline, 22 characters; the pad ends up
        // holding the 21 before the newline.
        send(() -> ble.execute(new SetDeviceName("Consulting room pad 7\n", new SetDeviceName.Callback() {
            public void onDeviceNameSet() {
                calls.add("onDeviceNameSet");
            }

            public void onError(SmartPadError error) {
                calls.add("onError[" + error + "]");
            }
        })));
        assertEquals(asList("onDeviceNameSet"), calls);
        assertEquals("Consulting room pad 7", pad.name);
    }

    @Test
    public void syncsStoredNotesIntoPointsAndDeletesThem() throws Exception {
        for (int level = 1; level <= 3; level++) {
            connect(level);
            // Each triple becomes one onPathPoint, the first marked BEGIN, the last END and any
            // between MOVE; this note holds one stroke of three points.
            pad.addNote(1700000100000L, new int[]{100, 200, 500, 110, 210, 600, 120, 220, 700});
            // Two arrays make a note of two strokes; the second stroke's descriptor carries the
            // note time plus 1000, 1700000201000.
            pad.addNote(1700000200000L, new int[]{300, 400, 800, 310, 410, 900}, new int[]{50, 60, 300, 55, 66, 400});
            calls.clear();
            // The expected list has onFileDeleted after each onFileTransferred, so each file is
            // deleted once sent.
            send(client::switchStateToFileTransfer, () -> client.sync(true));
            assertEquals(asList("onModeSwitched[FILETRANSFER]", "onSyncStarted[2]",
                    "onPathDescriptor[1700000100000, UNKNOWN_PEN, null, false]", "onPathPoint[100, 200, 500, BEGIN]",
                    "onPathPoint[110, 210, 600, MOVE]", "onPathPoint[120, 220, 700, END]", "onFileTransferred[0, 2]", "onFileDeleted",
                    "onPathDescriptor[1700000200000, UNKNOWN_PEN, null, false]", "onPathPoint[300, 400, 800, BEGIN]", "onPathPoint[310, 410, 900, END]",
                    "onPathDescriptor[1700000201000, UNKNOWN_PEN, null, false]", "onPathPoint[50, 60, 300, BEGIN]", "onPathPoint[55, 66, 400, END]",
                    "onFileTransferred[1, 2]", "onFileDeleted", "onSyncComplete"), calls);
            // Both notes are gone from the pad once the sync completes.
            assertTrue(pad.notes.isEmpty());
            disconnect();
        }
    }

    @Test
    public void syncRefusedWhileOneRunsLeavesThatTransferWhole() throws Exception {
        connect(SmartPadClient.FIRMWARE_2_1_2);
        pad.addNote(1700000100000L, new int[]{100, 200, 500, 110, 210, 600});
        calls.clear();
        // && runs the second sync only if the first was accepted; the step is true only when the
        // second is refused.
        send(client::switchStateToFileTransfer, () -> client.sync(true) && !client.sync(true));
        // The busy error comes before onSyncStarted, and the single file still transfers and is
        // deleted; point callbacks are filtered out.
        assertEquals(asList("onModeSwitched[FILETRANSFER]", "onError[ERROR_DEVICE_IS_BUSY]", "onSyncStarted[1]", "onFileTransferred[0, 1]",
                "onFileDeleted", "onSyncComplete"), calls.stream().filter(c -> !c.startsWith("onPath")).collect(Collectors.toList()));
        assertTrue(pad.notes.isEmpty());
    }

    /** The firmware implementations drop progress, so the chains are handed the pad's answers here as BleClient does. */
    @Test
    public void syncChainsReportProgressUnderTheIndexTheFileIsTransferredWith() {
        List<Object> indexes = new ArrayList<>();
        // One proxy serves both versions' Callback interfaces and keeps only the first argument of
        // onFileTransferring.
        Object progress = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SyncFilesCommandChain.Callback.class,
                com.renreria.smartpad.commands.fw020102.SyncFilesCommandChain.Callback.class}, (proxy, method, args) -> {
            if (method.getName().equals("onFileTransferring")) {
                indexes.add(args[0]);
            }
            return null;
        });
        SyncFilesCommandChain older = new SyncFilesCommandChain((SyncFilesCommandChain.Callback) progress);
        com.renreria.smartpad.commands.fw020102.SyncFilesCommandChain newer = new com.renreria.smartpad.commands.fw020102.SyncFilesCommandChain(
                (com.renreria.smartpad.commands.fw020102.SyncFilesCommandChain.Callback) progress);
        // Each chain gets the same two answers, each followed by nextCommand, then its own
        // start-of-transfer response, which differs by version.
        for (CommandChain chain : Arrays.<CommandChain>asList(older, newer)) {
            chain.start();
            // one file on the pad, its size (3) and date, then the download starts
            for (byte[] answer : new byte[][]{{Protocol.TAG_FILES_COUNT, 2, 1, 0}, {Protocol.TAG_FILE_INFO, 10, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0}}) {
                chain.getCurrentCommand().processResponse(answer);
                chain.nextCommand();
            }
            chain.getCurrentCommand().processResponse(chain == older ? Protocol.RESPONSE_FILE_UPLOAD_STARTED : Protocol.RESPONSE_FILE_DOWNLOAD_STARTED);
        }
        // Three bytes, the whole size the file info declared, for each chain.
        older.onFileDataReceived(new byte[3]);
        newer.onFileDataReceived(new byte[3]);
        // The single file is reported as index 0 by both chains.
        assertEquals(asList(0, 0), indexes);
    }

    @Test
    public void receivesRealTimePoints() throws Exception {
        for (int level = 1; level <= 3; level++) {
            connect(level);
            calls.clear();
            send(client::switchStateToRealTime);
            // Three points drawn as one stroke.
            pad.draw(100, 200, 500, 110, 210, 600, 120, 220, 700);
            idle();
            // The last point comes twice, as MOVE and then as END, so three drawn points give four
            // callbacks.
            assertEquals(asList("onPathPoint[100, 200, 500, BEGIN]", "onPathPoint[110, 210, 600, MOVE]", "onPathPoint[120, 220, 700, MOVE]",
                    "onPathPoint[120, 220, 700, END]"), only("onPathPoint"));
            // The stroke start carries its time from firmware 1.2.2 on, and the pen from 2.1.2 on.
            assertEquals(level == 1 ? asList() : asList(level == 2 ? "onPathDescriptor[UNKNOWN_PEN, null]" : "onPathDescriptor[BALL_PEN, [0, 0, 0, 0, 0, 0, 0, 0]]"),
                    only("onPathDescriptor").stream().map(c -> c.replaceFirst("\\[\\d+, ", "[")).collect(Collectors.toList()));
            // The mode switch is recorded before any point.
            assertEquals("onModeSwitched[REALTIME]", calls.get(0));
            disconnect();
        }
    }

    /** The new-layer event reaches the app on the main thread, after the points the pad sent before it. */
    @Test
    public void newLayerEventFollowsThePointsBeforeItAndNeedsNoCallback() throws Exception {
        connect(SmartPadClient.FIRMWARE_2_1_2);
        send(client::switchStateToRealTime);
        calls.clear();
        // Two points and then the new-layer event, all delivered by one idle.
        pad.draw(100, 200, 500, 110, 210, 600);
        pad.newLayer();
        idle();
        // Only the last two calls are checked: the END point, then the event.
        assertEquals(asList("onPathPoint[110, 210, 600, END]", "onNewLayerCreated"), calls.subList(calls.size() - 2, calls.size()));
        // without a real-time callback the event is dropped
        client.setRealTimeCallback(null);
        // No assertion follows; the test only needs this delivery to finish without an exception.
        pad.newLayer();
        idle();
    }

    @Test
    public void padEventsAlertsAndHandshakeRefusalsReachTheirCallbacks() throws Exception {
        connect(SmartPadClient.FIRMWARE_2_2_0);
        calls.clear();
        // Button and battery events arrive without any request from the client.
        pad.pressButton();
        pad.setBattery(15, true);
        idle();
        send(client::authorize);
        // Another application pairs: the pad is in user confirmation and cannot take this app now.
        pad.holdButton();
        send(client::checkAuthorization, client::authorize);
        pad.confirmationTimeout();
        idle();
        // Overwrites the central the pad stored at authorization, so it no longer equals APP_ID.
        pad.central = new byte[6];
        send(client::checkAuthorization);
        pad.holdButton();
        send(client::checkAuthorization);
        assertEquals(asList("onButtonPressedEventReceived", "onBatteryStateEventReceived[15, true]",
                "onError[ERROR_DEVICE_NOT_IN_USER_CONFIRMATION]", "onError[ERROR_DEVICE_IN_USER_CONFIRMATION]",
                "onError[ERROR_USER_CONFIRMATION_TIMEOUT]", "onError[ERROR_NOT_AUTH_FOR_DATA_SESSION]",
                "onError[ERROR_CENTRAL_IS_NOT_RECOGNIZED]"), calls);
    }

    @Test
    public void updatesFirmwareInChunksWithProgress() throws Exception {
        connect(SmartPadClient.FIRMWARE_2_1_3);
        calls.clear();
        // Bytes are i * 7 cast to byte, wrapping past 127: index 20 gives 140, stored as -116.
        byte[] image = new byte[45];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        // The whole update, with every progress step, completes within this one idle.
        send(() -> client.updateFirmware(image, (FirmwareUpdateCallback) recorder));
        assertEquals(asList("onProgress[REQUESTING_FIRMWARE_UPDATE, 0]", "onProgress[STARTING_UPLOAD, 0]", "onProgress[UPLOADING_FIRMWARE, 0]",
                "onProgress[UPLOADING_FIRMWARE, 44]", "onProgress[UPLOADING_FIRMWARE, 88]", "onProgress[UPLOADING_FIRMWARE, 100]",
                "onProgress[FINISHING_UPLOAD, 0]", "onUpdateCompleted"), calls);
        // The pad holds the uploaded bytes, equal to the image in content and order.
        assertArrayEquals(image, pad.firmware);
    }

    @Test
    public void firmwareChainRunAgainSendsTheWholeImageAgain() throws Exception {
        connect(SmartPadClient.FIRMWARE_2_1_3);
        BleClient ble = ReflectionHelpers.getField(client, "ble");
        byte[] image = new byte[30];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        // One chain object is executed twice.
        UpdateFirmwareCommandChain chain = new UpdateFirmwareCommandChain(image, (FirmwareUpdateCallback) recorder);
        List<List<String>> runs = new ArrayList<>();
        for (int run = 0; run < 2; run++) {
            calls.clear();
            // Empties the pad's firmware so each run must upload all 30 bytes itself.
            pad.firmware = new byte[0];
            send(() -> ble.execute(chain));
            // Copied because calls is cleared at the start of the next run.
            runs.add(new ArrayList<>(calls));
            assertArrayEquals(image, pad.firmware);
        }
        // Both runs give the same calls, so the second repeats the first in full.
        assertEquals(runs.get(0), runs.get(1));
    }

    @Test
    public void maintainsThePad() throws Exception {
        connect(SmartPadClient.FIRMWARE_2_1_2);
        // Three notes with rising times; the first added is the oldest.
        pad.addNote(1700000100000L, new int[]{1, 2, 3});
        pad.addNote(1700000200000L, new int[]{1, 2, 3});
        pad.addNote(1700000300000L, new int[]{1, 2, 3});
        calls.clear();
        send(client::deleteOldestFile);
        // deleteOldestFile removed the note at 1700000100000, leaving 1700000200000 first.
        assertEquals(1700000200000L, pad.notes.get(0).time);
        // With no notes left the second deleteOldestFile fails; POINTS_RATE set to 100 reads back
        // as 200 after resetToDefaults, the value readsThePadsProperties saw.
        send(client::deleteAllFiles, client::deleteOldestFile, () -> client.setParam(SmartPadParameter.POINTS_RATE, 100),
                client::resetToDefaults, () -> client.getParam(SmartPadParameter.POINTS_RATE), client::getSupportedParams,
                () -> client.forceDisconnect(true));
        assertEquals(asList("onFileDeleted", "onAllFilesDeleted", "onError[ERROR_NO_FILES_IN_MEMORY]", "onParamSet",
                "onResetToDefaultsCompleted", "onParamValueReceived[POINTS_RATE, 200]",
                "onSupportedParamsReceived[{3=21600, 4=14800, 8=30, 11=3, 16=200}]",
                // dropped by the pad, the client finds it again and reconnects
                "onDisconnected", "onConnecting", "onConnected"), calls);
        // After forceDisconnect the notes stay deleted and the pad is connected again.
        assertTrue(pad.notes.isEmpty() && pad.isConnected());
    }

    @Test
    public void refusedAndImpossibleCommandsReachOnError() throws Exception {
        connect(SmartPadClient.FIRMWARE_2_1_2);
        calls.clear();
        pad.refuseNext(2);
        // Each of these three requests ends in onError instead of its received or set callback.
        send(client::getBatteryState, () -> client.setParam(SmartPadParameter.NOTE_WIDTH, 1),
                () -> client.setParam(SmartPadParameter.POINT_SIZE, 1));
        pad.refuseNext(2);
        // The update reports its first progress step, then ends in an error.
        send(() -> client.updateFirmware(new byte[20], (FirmwareUpdateCallback) recorder));
        // A second command while the first runs, and any command without a link, are not sent.
        assertTrue(client.getDeviceName());
        assertFalse(client.getBatteryState());
        idle();
        client.stop();
        idle();
        // After stop, a request returns false and reports ERROR_DEVICE_NOT_CONNECTED.
        assertFalse(client.getBatteryState());
        assertEquals(asList("onError[ERROR_INVALID_STATE]", "onError[ERROR_READONLY_PARAMETER]", "onError[ERROR_INVALID_PARAMETER_ID]",
                "onProgress[REQUESTING_FIRMWARE_UPDATE, 0]", "onError[ERROR_INVALID_STATE]", "onError[ERROR_DEVICE_IS_BUSY]",
                "onDeviceNameReceived[Smart Pad]", "onDisconnected", "onError[ERROR_DEVICE_NOT_CONNECTED]"), calls);
    }
}
