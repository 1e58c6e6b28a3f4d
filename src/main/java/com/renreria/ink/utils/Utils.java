package com.renreria.ink.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Buffer and geometry helpers shared by the ink and ink canvas packages.
 */
public class Utils {

    /**
     * Euclidean distance between (x1, y1) and (x2, y2).
     */
    public static double calcDistance(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * New direct, native-order buffer holding <code>size</code> floats of <code>src</code> from
     * <code>position</code> on, at index 0.
     */
    public static FloatBuffer createNativeFloatBuffer(FloatBuffer src, int position, int size) {
        FloatBuffer dst = createNativeFloatBuffer(size);
        copyFloatBuffer(src, dst, position, 0, size);
        return dst;
    }

    public static FloatBuffer createNativeFloatBuffer(int size) {
        return ByteBuffer.allocateDirect(size * Float.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Copies <code>size</code> floats by absolute index; neither buffer's position changes.
     */
    public static void copyFloatBuffer(FloatBuffer src, FloatBuffer dst, int srcPosition, int dstPosition, int size) {
        for (int i = 0; i < size; i++) {
            dst.put(dstPosition + i, src.get(srcPosition + i));
        }
    }
}
