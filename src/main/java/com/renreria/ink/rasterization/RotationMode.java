package com.renreria.ink.rasterization;

/**
 * This enumeration describes various rotation modes to be used during point rendering
 */
public enum RotationMode {
    /**
     * No rotation is being applied, brush image is always axis-aligned.
     */
    NONE((byte) 0),
    /**
     * Brush image is rotated at a random angle.
     */
    RANDOM((byte) 1),
    /**
     * Brush image is rotated according to it's trajectory.
     */
    TRAJECTORY((byte) 2);
    private static final RotationMode[] rotationModes = new RotationMode[]{NONE, RANDOM, TRAJECTORY};
    byte value;

    RotationMode(byte value)
    {
        this.value = value;
    }

    public byte getValue()
    {
        return value;
    }

    /**
     * Any byte other than 0, 1 or 2 maps to NONE instead of throwing, so an unrecognised stored
     * value renders without rotation.
     */
    public static RotationMode fromByte(byte byteRotationMode)
    {
        for (RotationMode rotationMode : rotationModes)
            if (rotationMode.getValue() == byteRotationMode)
                return rotationMode;
        return NONE;
    }
}
