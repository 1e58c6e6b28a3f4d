package com.renreria.smartpad.enums;

/**
 * Device parameters read and written by id (a 16-bit number on the wire) with get/set param.
 */
public enum SmartPadParameter {
    CONNECTION_INTERVAL(0x0001),
    DATA_SESSION_ACCEPT_DURATION(0x0002),
    NOTE_WIDTH(0x0003),
    NOTE_HEIGHT(0x0004),
    BATTERY_LEVEL_REPORT_CHANGE(0x0005),
    FILE_TRANSFER_SERVICE_REPORTING_TYPE(0x0006),
    REAL_TIME_SERVICE_REPORTING_TYPE(0x0007),
    USER_CONFIRMATION_TIMEOUT(0x0008),
    USER_CONFIRMATION_START_ACK_DURATION(0x0009),
    REPORT_DATA_SESSION_EVENTS(0x000A),
    SMARTPAD_FW_PROTOCOL_LEVEL(0x000B),
    PEN_DETECTED_NOTIFICATION_FLAG(0x000C),
    PEN_DETECTED_INDICATION_LED_MODE(0x000D),
    PEN_DETECTED_INDICATION_SOUND_EFFECT(0x000E),
    PEN_DETECTED_INDICATION_SOUND_VOL(0x000F),
    POINTS_RATE(0x0010),
    POINT_SIZE(0x0011);

    private final int value;

    SmartPadParameter(int value) {
        this.value = value;
    }

    /**
     * The parameter id sent on the wire.
     */
    public int getValue() {
        return value;
    }

    /**
     * The parameter with the given id, or null for an id this library does not know.
     */
    public static SmartPadParameter getValue(int value) {
        for (SmartPadParameter parameter : values()) {
            if (parameter.value == value) {
                return parameter;
            }
        }
        return null;
    }
}
