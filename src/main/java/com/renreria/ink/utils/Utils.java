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
     * The points of a stroke, <code>size</code> floats of <code>points</code> from
     * <code>position</code> on, as (x, y, radius) triples: the radius is half of <code>width</code>,
     * or of each point's third value when width is NaN.
     */
    public static float[] toCircles(FloatBuffer points, int position, int size, int stride, float width) {
        int n = size / stride;
        float[] circles = new float[n * 3];
        for (int i = 0; i < n; i++) {
            int index = position + i * stride;
            circles[i * 3] = points.get(index);
            circles[i * 3 + 1] = points.get(index + 1);
            circles[i * 3 + 2] = (Float.isNaN(width) ? points.get(index + 2) : width) / 2;
        }
        return circles;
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
