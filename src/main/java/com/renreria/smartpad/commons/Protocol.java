package com.renreria.smartpad.commons;

import java.util.UUID;

/**
 * Command bytes, response tags and GATT UUIDs of the smart-pad protocol.
 * <p>
 * Every command and response is a tag-length-value packet: byte 0 is the tag, byte 1 the number
 * of value bytes that follow, then the value. Numbers in a value are little endian unless stated.
 * Commands are written to {@link #CHARACTERISTIC_COMMAND_WRITE} and answered on
 * {@link #CHARACTERISTIC_COMMAND_NOTIFY}; only the firmware chunks go to
 * {@link #CHARACTERISTIC_RECORDING_MODE_WRITE}, and stored-file bytes come back on
 * {@link #CHARACTERISTIC_RECORDING_MODE_NOTIFY}.
 * </p>
 * <p>
 * The generic answer is ACK {@code B3 01 00} or NACK {@code B3 01 code}. NACK codes: 1 general
 * error (meaning depends on the command: no files, invalid id, invalid data, no user confirmation
 * running, central not recognized), 2 invalid state (wrong mode), 3 read-only parameter, 6 user
 * confirmation in progress, 7 not authorized for the data session.
 * </p>
 * <p>
 * Times: "BCD date" is six bytes YY MM DD hh mm ss (UTC, two decimal digits per byte, year from
 * 2000, see ByteUtils.getDate); "ux48" is four bytes of whole seconds since 1970 then two bytes
 * of 1/10 ms (see ByteUtils.gateDateUxTimestamp48).
 * </p>
 */
public class Protocol {

    // ---------------------------------------------------------------------------------------
    // GATT services, characteristics and descriptor
    // ---------------------------------------------------------------------------------------

    /** Service holding the command write, command notify and events notify characteristics. */
    public static final UUID SERVICE_COMMAND = UUID.fromString("00000100-5350-4144-8000-000000000000");

    /** Write characteristic every command (except firmware chunks) is written to. */
    public static final UUID CHARACTERISTIC_COMMAND_WRITE = UUID.fromString("00000101-5350-4144-8000-000000000000");

    /** Notify characteristic carrying the answers to commands. */
    public static final UUID CHARACTERISTIC_COMMAND_NOTIFY = UUID.fromString("00000102-5350-4144-8000-000000000000");

    /**
     * Notify characteristic of unsolicited events: battery {@code F1 02 level charging(1/0)},
     * {@link #RESPONSE_BUTTON_PRESSED}, new layer {@code A6 00}, barcode packets
     * {@code 22 n data} (n = 18 while more follow, less than 18 on the last packet).
     */
    public static final UUID CHARACTERISTIC_EVENTS_NOTIFY = UUID.fromString("00000103-5350-4144-8000-000000000000");

    /** Service of the real-time (live) pen data. */
    public static final UUID SERVICE_REAL_TIME_DATA_TRANSFER = UUID.fromString("00000200-5350-4144-8000-000000000000");

    /**
     * Notify characteristic of real-time data: {@link #RESPONSE_REAL_TIME_SART_PACKET_RECEIVED}
     * at each stroke start, {@link #RESPONSE_REAL_TIME_POINT_LOST}, and point packets
     * {@code A1 n (x, y, pressure)*}, each point three unsigned 16-bit values; pressure 0 is a
     * hover point and ends a stroke.
     */
    public static final UUID CHARACTERISTIC_REAL_TIME_DATA_TRANSFER_NOTIFY = UUID.fromString("00000201-5350-4144-8000-000000000000");

    /** Indicate twin of {@link #CHARACTERISTIC_REAL_TIME_DATA_TRANSFER_NOTIFY}, same data. */
    public static final UUID CHARACTERISTIC_REAL_TIME_DATA_TRANSFER_INDICATE = UUID.fromString("00000202-5350-4144-8000-000000000000");

    /** Service of the stored-file transfer and of the firmware upload. */
    public static final UUID SERVICE_RECORDING_MODE_DATA_TRANSFER = UUID.fromString("00000300-5350-4144-8000-000000000000");

    /** Write characteristic taking the raw firmware chunks (up to 20 bytes, no answer). */
    public static final UUID CHARACTERISTIC_RECORDING_MODE_WRITE = UUID.fromString("00000301-5350-4144-8000-000000000000");

    /** Notify characteristic carrying the raw bytes of a stored file between START and END. */
    public static final UUID CHARACTERISTIC_RECORDING_MODE_NOTIFY = UUID.fromString("00000302-5350-4144-8000-000000000000");

    /** Indicate twin of {@link #CHARACTERISTIC_RECORDING_MODE_NOTIFY}, same data. */
    public static final UUID CHARACTERISTIC_RECORDING_MODE_INDICATE = UUID.fromString("00000303-5350-4144-8000-000000000000");

    /**
     * The standard client characteristic configuration descriptor; every notify or indicate
     * characteristic carries one, which BleClient writes to enable it.
     */
    public static final UUID DESCRIPTOR_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // ---------------------------------------------------------------------------------------
    // Tags (byte 0) of the commands built in place and of the answers and events the code
    // tests; the values are those the command and parser classes check.
    // ---------------------------------------------------------------------------------------

    /** Authorize command {@code E7 06 centralId[6]}. */
    public static final byte TAG_AUTHORIZE = (byte) 0xE7;
    /** CheckAuthorization command {@code E6 06 centralId[6]}. */
    public static final byte TAG_CHECK_AUTHORIZATION = (byte) 0xE6;
    /** Set name command {@code BB n name[n] (0A on the last chunk)}. */
    public static final byte TAG_SET_DEVICE_NAME = (byte) 0xBB;
    /** ACK and NACK answers. */
    public static final byte TAG_ACK_NACK = (byte) 0xB3;
    /** Battery state answer (-70). */
    public static final byte TAG_BATTERY_STATE = (byte) 0xBA;
    /** Firmware version answer (-72). */
    public static final byte TAG_FIRMWARE_VERSION = (byte) 0xB8;
    /** Device name answer packets (-68). */
    public static final byte TAG_DEVICE_NAME = (byte) 0xBC;
    /** ux48 date/time answer (-67). */
    public static final byte TAG_DATE_TIME = (byte) 0xBD;
    /** BCD date answer of firmware 0.0.1 (not checked by the client). */
    public static final byte TAG_DEVICE_DATE = (byte) 0xD4;
    /** Device id answer (-65). */
    public static final byte TAG_DEVICE_ID = (byte) 0xBF;
    /** Electronic serial number answer. */
    public static final byte TAG_ESN = (byte) 0xCE;
    /** Files count answer (-62). */
    public static final byte TAG_FILES_COUNT = (byte) 0xC2;
    /** File info answer (-49). */
    public static final byte TAG_FILE_INFO = (byte) 0xCF;
    /** Supported parameters answer packets (-29). */
    public static final byte TAG_SUPPORTED_PARAMS = (byte) 0xE3;
    /** Mode answer (-23). */
    public static final byte TAG_MODE = (byte) 0xE9;
    /** Parameter value answer (-21). */
    public static final byte TAG_PARAM = (byte) 0xEB;
    /** Battery event on the events characteristic. */
    public static final byte TAG_BATTERY_EVENT = (byte) 0xF1;
    /** Real-time point packets. */
    public static final byte TAG_REAL_TIME_POINTS = (byte) 0xA1;

    /** First three bytes of the start header answering {@link #COMMAND_DOWNLOAD_OLDEST_FILE}. */
    public static final byte[] RESPONSE_FILE_DOWNLOAD_STARTED = {(byte) 0xC8, 0x0B, (byte) 0xBE};

    // ---------------------------------------------------------------------------------------
    // Generic answers
    // ---------------------------------------------------------------------------------------

    /** ACK: tag B3, length 1, value 0. A NACK has the same tag and length and a code 1..127. */
    public static final byte[] RESPONSE_ACKNOWLEDGED = {(byte) 0xB3, 0x01, 0x00};

    /** NACK with code 1 (general error); the only NACK the fw000100 commands compare against. */
    public static final byte[] RESPONSE_NOT_ACKNOWLEDGED = {(byte) 0xB3, 0x01, 0x01};

    // ---------------------------------------------------------------------------------------
    // Handshake (Authorize E7 06 id[6], CheckAuthorization E6 06 id[6])
    // ---------------------------------------------------------------------------------------

    /**
     * Answer to Authorize ({@code E7 06 centralId[6]}) once the user pressed the pad's button
     * during user confirmation. Authorize may also get NACK 1 (no user confirmation running) or
     * NACK 2. CheckAuthorization ({@code E6 06 centralId[6]}) gets ACK when the id is the last
     * authorized one, else NACK 1, 2, 6 or 7.
     */
    public static final byte[] RESPONSE_USER_CONFIRMATION_ACKNOWLEDGED = {(byte) 0xE4, 0x01, 0x00};

    /** Answer to Authorize when the user confirmation ran out without a button press. */
    public static final byte[] RESPONSE_USER_CONFIRMATION_TIMED_OUT = {(byte) 0xE4, 0x01, 0x01};

    // ---------------------------------------------------------------------------------------
    // Device information and settings (firmware 1.2.2 and later)
    // ---------------------------------------------------------------------------------------

    /** Get battery state. Answer {@code BA 02 level(0-100) charging(1/0)}. */
    public static final byte[] COMMAND_GET_BATTERY_STATE = {(byte) 0xB9, 0x00};

    /**
     * Get the firmware version; one type byte follows (0 BLE, 1 MCU). Answer
     * {@code B8 09 type version[8]}, the version as eight ASCII characters; NACK 1 for an
     * unsupported type.
     */
    public static final byte[] COMMAND_GET_FIRMWARE_VERSION = {(byte) 0xB7, 0x01};

    /**
     * Get the device name. Answer: one or more packets {@code BC n name[n]} (UTF-8, n at most
     * 18); a packet of 20 bytes means another follows, a shorter one is the last.
     */
    public static final byte[] REQUEST_GET_DEVICE_NAME_FW020102 = {(byte) 0xDB, 0x00};

    /**
     * Get the device clock. Answer {@code BD 06 ux48}. (Set date/time is
     * {@code B6 06 BCD-date}, answered ACK or NACK 1 for an invalid date.)
     */
    public static final byte[] COMMAND_GET_DATE_TIME_FW020102 = {(byte) 0xD6, 0x00};

    /** Get the electronic serial number. Answer {@code CE n esn[n]} (ASCII, n at most 18). */
    public static final byte[] COMMAND_GET_ESN = {(byte) 0xDA, 0x00};

    /** Get the operational mode. Answer {@code E9 01 mode} (0 real time, 1 file transfer, 2 ready). */
    public static final byte[] COMMAND_GET_MODE = {(byte) 0xE8, 0x00};

    /**
     * Switch the operational mode; one mode byte follows (0 real time, 1 file transfer, 2 ready).
     * Answer ACK or NACK 2.
     */
    public static final byte[] COMMAND_SWITCH_MODE = {(byte) 0xB1, 0x01};

    /**
     * Get a parameter; the 16-bit parameter id (SmartPadParameter) follows. Answer
     * {@code EB 06 id(2) value(4)}, or NACK 1 for an unknown id.
     */
    public static final byte[] COMMAND_GET_PARAM = {(byte) 0xEA, 0x02};

    /**
     * Set a parameter; the 16-bit id and the 32-bit value follow. Answer ACK, NACK 1 (unknown
     * id) or NACK 3 (read-only).
     */
    public static final byte[] COMMAND_SET_PARAM = {(byte) 0xEC, 0x06};

    /**
     * Get every supported parameter. Answer: packets {@code E3 n entries}, entries of six bytes
     * (id(2) value(4)) cut into at most 18 value bytes per packet; a packet with n below 18 is
     * the last (an empty {@code E3 00} ends a reply whose size is a multiple of 18).
     */
    public static final byte[] COMMAND_GET_SUPPORTED_PARAMS = {(byte) 0xE2, 0x00};

    /** Restore the default parameters. Answer ACK or NACK 2. */
    public static final byte[] COMMAND_RESET_TO_DEFAULTS = {(byte) 0xE0, 0x00};

    /** Disconnect the central and keep the current mode. Answer ACK, then the link drops. */
    public static final byte[] COMMAND_FORCE_DISCONNECT_AND_KEEP_STATE = {(byte) 0xD0, 0x01, 0x01};

    /** Disconnect the central and go to the idle (ready) mode. Answer ACK, then the link drops. */
    public static final byte[] COMMAND_FORCE_DISCONNECT_AND_GO_IDLE = {(byte) 0xD0, 0x01, 0x00};

    // ---------------------------------------------------------------------------------------
    // Stored files (firmware 1.2.2 and later)
    // ---------------------------------------------------------------------------------------

    /** Get the number of stored files. Answer {@code C2 02 count(2)}. */
    public static final byte[] COMMAND_GET_FILES_COUNT = {(byte) 0xC1, 0x00};

    /**
     * Get size and time of the oldest stored file. Answer {@code CF 0A size(4) ux48}, or NACK 1
     * when no file is stored.
     */
    public static final byte[] COMMAND_GET_FILE_INFO = {(byte) 0xCC, 0x00};

    /**
     * Download the oldest stored file. Answer: the start header {@code C8 0B BE size(4) ux48},
     * then the file bytes on the recording-mode characteristic, then
     * {@link #RESPONSE_FILE_UPLOAD_ENDED} with the CRC32 of the bytes. NACK 1 when no file is
     * stored.
     */
    public static final byte[] COMMAND_DOWNLOAD_OLDEST_FILE = {(byte) 0xC3, 0x00};

    /** Delete the oldest stored file. Answer ACK, or NACK 1 when no file is stored. */
    public static final byte[] COMMAND_DELETE_OLDEST_FILE = {(byte) 0xCA, 0x00};

    /** Delete every stored file. Answer ACK or NACK 2. */
    public static final byte[] COMMAND_FORMAT_MEMORY = {(byte) 0xC6, 0x00};

    /** Plain start of a file upload: {@code C8 01 BE} (the 1.2.2 download answers with a start header {@code C8 0B BE ...}). */
    public static final byte[] RESPONSE_FILE_UPLOAD_STARTED = {(byte) 0xC8, 0x01, (byte) 0xBE};

    /**
     * End of a file download, first three bytes; the full answer is
     * {@code C8 05 ED crc32(4, little endian)}.
     */
    public static final byte[] RESPONSE_FILE_UPLOAD_ENDED = {(byte) 0xC8, 0x05, (byte) 0xED};

    // ---------------------------------------------------------------------------------------
    // Firmware 0.0.1 requests (REQUEST_*). Where the answer has the same layout as the later
    // command, the bytes are the same too.
    // ---------------------------------------------------------------------------------------

    /** Same as {@link #COMMAND_GET_BATTERY_STATE}; the answer's level and flag are read at 2 and 3. */
    public static final byte[] REQUEST_GET_DEVICE_BATTERY_CHARDING_STATUS = {(byte) 0xB9, 0x00};

    /** Get the device clock as a BCD date. Answer {@code D4 06 BCD-date} (the tag is not checked). */
    public static final byte[] REQUEST_GET_DEVICE_DATE = {(byte) 0xD4, 0x00};

    /** Set the device clock; six BCD-date bytes follow (the same command as later firmware). Answer ACK or NACK 1. */
    public static final byte[] REQUEST_SET_DEVICE_DATE = {(byte) 0xB6, 0x06};

    /** Get the device id. Answer {@code BF 08 id[8]}. */
    public static final byte[] REQUEST_GET_DEVICE_ID = {(byte) 0xD7, 0x00};

    /**
     * Get a firmware version as digits; one type byte follows (0 BLE, 1 MCU). Answer
     * {@code B8 09 type digit[8]}, each digit a value 0-15 shown as a hex character.
     */
    public static final byte[] REQUEST_GET_DEVICE_FIRMWARE_VERSION = {(byte) 0xB5, 0x01};

    /** Switch to real-time mode: {@link #COMMAND_SWITCH_MODE} with mode 0. Any answer counts (the pad sends ACK). */
    public static final byte[] REQUEST_SWITCH_TO_REAL_TIME_MODE = {(byte) 0xB1, 0x01, 0x00};

    /** Switch to file-transfer (upload) mode: {@link #COMMAND_SWITCH_MODE} with mode 1. Answer ACK or NACK. */
    public static final byte[] REQUEST_SWITCH_TO_UPLOAD_MODE = {(byte) 0xB1, 0x01, 0x01};

    /** Same as {@link #COMMAND_FORMAT_MEMORY}: delete every stored file, answer ACK. */
    public static final byte[] REQUEST_FORMAT_MEMMORY = {(byte) 0xC6, 0x00};

    /** Same as {@link #COMMAND_GET_FILE_INFO}: size and time of the oldest file, {@code CF 0A size(4) ux48}. */
    public static final byte[] REQUEST_GET_OLDEST_FILE_INFO = {(byte) 0xCC, 0x00};

    /**
     * Upload the oldest file (firmware 0.0.1). Answer {@link #RESPONSE_FILE_UPLOAD_STARTED}, the
     * file bytes on the recording-mode characteristic, optionally
     * {@link #RESPONSE_FILE_UPLOAD_ENDED_DISCOVERY}, then
     * {@code C9 04 crc32(4, big endian)} ({@link #RESPONSE_FILE_UPLOAD_CRC_VALUE_RECEIVED}).
     * NACK 1 ({@link #RESPONSE_NOT_ACKNOWLEDGED}) when no file is stored.
     */
    public static final byte[] REQUEST_FILE_UPLOAD = {(byte) 0xC4, 0x00};

    /** End of the uploaded bytes, without CRC: {@code C8 01 ED}; no more file bytes are taken after it. */
    public static final byte[] RESPONSE_FILE_UPLOAD_ENDED_DISCOVERY = {(byte) 0xC8, 0x01, (byte) 0xED};

    /** First two bytes of the CRC answer that ends an upload; the CRC32 follows big endian at byte 2. */
    public static final byte[] RESPONSE_FILE_UPLOAD_CRC_VALUE_RECEIVED = {(byte) 0xC9, 0x04};

    /**
     * Complete an upload; one flag byte follows: 1 the file was consumed (the pad deletes it),
     * 0 keep it. No answer.
     */
    public static final byte[] REQUEST_COMPLETE_FILE_UPLOAD = {(byte) 0xC5, 0x01};

    // ---------------------------------------------------------------------------------------
    // Firmware update (all levels)
    // ---------------------------------------------------------------------------------------

    /** Ask for a firmware update. Answer ACK, or NACK 2 when the pad is not in a mode that allows it. */
    public static final byte[] REQUEST_FIRMWARE_UPDATE = {(byte) 0x90, 0x00};

    /**
     * Start taking the image. Answer ACK or NACK 2. The image then goes as raw chunks of 20 bytes
     * (the last shorter, possibly empty) to {@link #CHARACTERISTIC_RECORDING_MODE_WRITE}, unanswered.
     */
    public static final byte[] REQUEST_FIRMWARE_UPDATE_START = {(byte) 0x91, 0x00};

    /**
     * First three bytes of the end request; the full request is
     * {@code 92 05 00 crc32(4, little endian)} of the whole image. Answer
     * {@link #RESPONSE_FIRMWARE_UPDATE_SUCCESS} or {@link #RESPONSE_FIRMWARE_UPDATE_FAIL}.
     */
    public static final byte[] REQUEST_FIRMWARE_UPDATE_END = {(byte) 0x92, 0x05, 0x00};

    /** The received image matched its CRC and was installed. */
    public static final byte[] RESPONSE_FIRMWARE_UPDATE_SUCCESS = {(byte) 0x93, 0x01, 0x00};

    /** The received image did not match its CRC (or was empty); nothing was installed. */
    public static final byte[] RESPONSE_FIRMWARE_UPDATE_FAIL = {(byte) 0x93, 0x01, 0x01};

    // ---------------------------------------------------------------------------------------
    // Events and real-time data
    // ---------------------------------------------------------------------------------------

    /**
     * Button press event, the whole packet. The pad sends it on
     * {@link #CHARACTERISTIC_EVENTS_NOTIFY} (on the command characteristic it would be taken as
     * the answer of a pending command).
     */
    public static final byte[] RESPONSE_BUTTON_PRESSED = {(byte) 0xF2, 0x01, 0x01};

    /**
     * First byte of the real-time stroke start packet. From firmware 2.1.2 on:
     * {@code A2 0F ux48 penType(1) penId(8)}; on 1.2.2: {@code A2 04 00 00 offset(2)}, the offset
     * in 5 ms steps since the switch to real-time mode.
     */
    public static final byte[] RESPONSE_REAL_TIME_SART_PACKET_RECEIVED = {(byte) 0xA2};

    /** First byte of the lost-points packet {@code A3 02 count(2)}. */
    public static final byte[] RESPONSE_REAL_TIME_POINT_LOST = {(byte) 0xA3};
}
