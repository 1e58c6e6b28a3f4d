package com.renreria.ink.utils;

/**
 * Math helpers.
 */
public class MathUtils {

    /**
     * Determinant of a 3x3 matrix given row by row, as android.graphics.Matrix.getValues fills it.
     */
    public static float matrixDeterminant(float[] m) {
        return m[0] * (m[4] * m[8] - m[5] * m[7])
                - m[1] * (m[3] * m[8] - m[5] * m[6])
                + m[2] * (m[3] * m[7] - m[4] * m[6]);
    }

    /**
     * Cubic Bezier control points (b[0..11], three values each) of segment i, from point i to
     * point i + 1, of the Catmull-Rom spline through the n points of p (three values each: x, y
     * and a third value such as the width). Beyond the ends the points are mirrored, so evenly
     * spaced points on a line give a curve whose parameter runs evenly.
     */
    public static void catmullRomSegment(float[] p, int n, int i, float[] b) {
        for (int c = 0; c < 3; c++) {
            float p1 = p[i * 3 + c], p2 = p[(i + 1) * 3 + c];
            float p0 = i > 0 ? p[(i - 1) * 3 + c] : 2 * p1 - p2;
            float p3 = i + 2 < n ? p[(i + 2) * 3 + c] : 2 * p2 - p1;
            b[c] = p1;
            b[3 + c] = p1 + (p2 - p0) / 6f;
            b[6 + c] = p2 - (p3 - p1) / 6f;
            b[9 + c] = p2;
        }
    }

    /**
     * Value c (0 to 2) of the cubic Bezier b at t.
     */
    public static float bezier(float[] b, int c, float t) {
        float u = 1 - t;
        return u * u * u * b[c] + 3 * u * u * t * b[3 + c] + 3 * u * t * t * b[6 + c] + t * t * t * b[9 + c];
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
