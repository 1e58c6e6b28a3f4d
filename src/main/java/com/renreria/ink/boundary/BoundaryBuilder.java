package com.renreria.ink.boundary;

import android.graphics.Path;

import com.renreria.ink.utils.MathUtils;
import com.renreria.ink.utils.Utils;

import java.nio.FloatBuffer;

/**
 * Builds the outline of a stroke. The stroke's centre line is the Catmull-Rom spline through its
 * points (x, y and, for a variable width stroke, the width as third value), flattened so that no
 * point of the curve lies further than the flattening tolerance from the polygon; both sides are
 * offset by half the width and closed with round caps.
 */
public class BoundaryBuilder {
    private static final int MAX_SUBDIVISIONS = 64;

    private float flatteningTolerance = 0.1f;

    public void setFlatteningTolerance(float tolerance) {
        flatteningTolerance = tolerance;
    }

    /**
     * Outline of the stroke made of <code>size</code> floats of <code>points</code> from
     * <code>position</code> on.
     *
     * @param width the stroke's width, or NaN to take each point's width from its third value
     * @param startValue where the curve starts on its first segment (0 to 1)
     * @param endValue where the curve ends on its last segment (0 to 1)
     */
    public Path createPath(FloatBuffer points, int position, int size, int stride, float width,
            float startValue, float endValue) {
        float[] p = Utils.toCircles(points, position, size, stride, width);
        float[] samples = centreLine(p, p.length / 3, startValue, endValue);
        return outline(samples, samples.length / 3);
    }

    /**
     * Samples (x, y, radius) of the centre line: each segment's Bezier form, evaluated at as many
     * steps as the tolerance needs.
     */
    private float[] centreLine(float[] p, int n, float startValue, float endValue) {
        if (n < 2) {
            return p.clone();
        }
        float[] out = new float[3 * (1 + (n - 1) * MAX_SUBDIVISIONS)];
        int count = 0;
        float[] b = new float[12];
        for (int i = 0; i < n - 1; i++) {
            MathUtils.catmullRomSegment(p, n, i, b);
            float t0 = i == 0 ? startValue : 0f;
            float t1 = i == n - 2 ? endValue : 1f;
            int steps = (int) Math.ceil(subdivisions(b) * (t1 - t0));
            steps = Math.max(1, Math.min(MAX_SUBDIVISIONS, steps));
            for (int s = (i == 0 ? 0 : 1); s <= steps; s++) {
                float t = t0 + (t1 - t0) * s / steps;
                out[count * 3] = MathUtils.bezier(b, 0, t);
                out[count * 3 + 1] = MathUtils.bezier(b, 1, t);
                out[count * 3 + 2] = Math.max(0f, MathUtils.bezier(b, 2, t));
                count++;
            }
        }
        float[] samples = new float[count * 3];
        System.arraycopy(out, 0, samples, 0, count * 3);
        return samples;
    }

    /**
     * Steps for a whole segment: the chord of a step h departs from the curve by at most
     * h * h * max|B''| / 8, and |B''| is at most 6 times the larger second difference of the
     * control points.
     */
    private float subdivisions(float[] b) {
        float d1 = (float) Math.hypot(b[0] - 2 * b[3] + b[6], b[1] - 2 * b[4] + b[7]);
        float d2 = (float) Math.hypot(b[3] - 2 * b[6] + b[9], b[4] - 2 * b[7] + b[10]);
        float maxSecondDerivative = 6 * Math.max(d1, d2);
        return (float) Math.sqrt(maxSecondDerivative / (8 * flatteningTolerance));
    }

    private Path outline(float[] s, int m) {
        if (m == 0) {
            return new Path();
        }
        float[] nx = new float[m], ny = new float[m];
        float dx = 1f, dy = 0f;
        for (int k = 0; k < m; k++) {
            int a = Math.max(k - 1, 0), c = Math.min(k + 1, m - 1);
            float tx = s[c * 3] - s[a * 3], ty = s[c * 3 + 1] - s[a * 3 + 1];
            float length = (float) Math.hypot(tx, ty);
            if (length > 0) {
                dx = tx / length;
                dy = ty / length;
            }
            nx[k] = -dy;
            ny[k] = dx;
        }
        Path path = new Path();
        for (int k = 0; k < m; k++) {
            float r = s[k * 3 + 2];
            if (k == 0) {
                path.moveTo(s[0] + nx[0] * r, s[1] + ny[0] * r);
            } else {
                path.lineTo(s[k * 3] + nx[k] * r, s[k * 3 + 1] + ny[k] * r);
            }
        }
        cap(path, s, m - 1, nx[m - 1], ny[m - 1]);
        for (int k = m - 1; k >= 0; k--) {
            float r = s[k * 3 + 2];
            path.lineTo(s[k * 3] - nx[k] * r, s[k * 3 + 1] - ny[k] * r);
        }
        cap(path, s, 0, -nx[0], -ny[0]);
        path.close();
        return path;
    }

    /**
     * Half circle around sample k, from the side (nx, ny) points to, turning away from it
     * clockwise in the path's orientation to the opposite side.
     */
    private void cap(Path path, float[] s, int k, float nx, float ny) {
        float r = s[k * 3 + 2];
        if (r <= 0) {
            return;
        }
        double step = 2 * Math.acos(Math.max(-1.0, 1.0 - flatteningTolerance / r));
        int steps = Math.max(2, Math.min(MAX_SUBDIVISIONS, (int) Math.ceil(Math.PI / step)));
        double start = Math.atan2(ny, nx);
        for (int i = 1; i < steps; i++) {
            double angle = start - Math.PI * i / steps;
            path.lineTo(s[k * 3] + (float) (Math.cos(angle) * r), s[k * 3 + 1] + (float) (Math.sin(angle) * r));
        }
    }
}
