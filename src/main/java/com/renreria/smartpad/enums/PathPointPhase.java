package com.renreria.smartpad.enums;

/**
 * Place of a pen point in its stroke. HOVER is a point without pressure; NONE is no point.
 */
public enum PathPointPhase {
    NONE,
    BEGIN,
    MOVE,
    END,
    HOVER
}
