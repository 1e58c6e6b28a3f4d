package com.renreria.smartpad.enums;

/**
 * Pen kind carried in stroke descriptors: code 1 ball pen, 2 gel pen; any other code is an
 * unknown pen.
 */
public enum PenType {
    UNKNOWN_PEN(0),
    BALL_PEN(1),
    GEL_PEN(2);

    private final int value;

    PenType(int value) {
        this.value = value;
    }

    public static PenType getValue(int value) {
        for (PenType penType : values()) {
            if (penType.value == value) {
                return penType;
            }
        }
        return UNKNOWN_PEN;
    }
}
