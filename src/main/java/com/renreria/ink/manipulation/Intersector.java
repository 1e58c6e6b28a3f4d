package com.renreria.ink.manipulation;

import com.renreria.ink.utils.MathUtils;
import com.renreria.ink.utils.Utils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds where strokes cross a target path of a given width (e.g. an eraser path). A stroke is
 * followed along its centre line, the Catmull-Rom spline through its points that
 * {@link com.renreria.ink.boundary.BoundaryBuilder} outlines; a spot of it is inside
 * when the stroke's circle there (its width across) overlaps the target, whose points are joined by
 * straight segments of the target's width.
 * The stroke is cut into alternating inside / outside intervals, their ends found to a small
 * fraction of a segment.
 *
 * @param <T> the stroke type
 */
public class Intersector<T extends Intersectable> {
    private static final int BISECTION_STEPS = 16;

    /** Target points as (x, y, radius). */
    private float[] target = new float[0];
    private int targetCount;
    private final float[] segment = new float[12];

    /**
     * Sets the target: <code>size</code> floats of <code>points</code> from <code>position</code>,
     * drawn with <code>width</code> (NaN to take each point's width from its third value).
     */
    public void setTargetAsStroke(FloatBuffer points, int position, int size, int stride, float width) {
        target = Utils.toCircles(points, position, size, stride, width);
        targetCount = target.length / 3;
    }

    public IntersectionResult intersectWithTarget(T stroke) {
        int stride = stroke.getStride();
        float[] p = Utils.toCircles(stroke.getPoints(), 0, stroke.getSize(), stride, stroke.getWidth());
        int n = p.length / 3;

        IntersectionResult result = new IntersectionResult();
        if (n == 0) {
            return result;
        }
        float from = n > 1 ? stroke.getStartValue() : 0f;
        float to = n > 1 ? n - 2 + stroke.getEndValue() : 0f;
        boolean firstInside = inside(p, from);
        boolean current = firstInside;
        List<Float> cuts = new ArrayList<>();
        boolean near = nearTarget(p);
        for (int i = 0; near && i < n - 1; i++) {
            float a = Math.max(i, from), b = Math.min(i + 1, to);
            if (b <= a) {
                continue;
            }
            float length = (float) Math.hypot(p[(i + 1) * 3] - p[i * 3], p[(i + 1) * 3 + 1] - p[i * 3 + 1]);
            float radius = Math.max(minTargetRadius() + Math.min(p[i * 3 + 2], p[(i + 1) * 3 + 2]), 0.5f);
            int steps = Math.max(1, (int) Math.ceil(length * (b - a) * 2 / radius));
            float previous = a;
            for (int j = 1; j <= steps; j++) {
                float s = a + (b - a) * j / steps;
                if (inside(p, s) != current) {
                    cuts.add(boundary(p, previous, s, current));
                    current = !current;
                }
                previous = s;
            }
        }

        float start = from;
        boolean inside = firstInside;
        cuts.add(to);
        for (float end : cuts) {
            result.intervals.add(interval(n, stride, start, end, inside));
            start = end;
            inside = !inside;
        }
        return result;
    }

    private Interval interval(int n, int stride, float from, float to, boolean inside) {
        if (n < 2) {
            return new Interval(0, 0, 0f, 1f, inside);
        }
        int first = Math.min((int) Math.floor(from), n - 2);
        int last = Math.max((int) Math.ceil(to), first + 1);
        return new Interval(first * stride, last * stride, from - first, to - (last - 1), inside);
    }

    /**
     * Where the state changes between s0 (state <code>state</code>) and s1, by bisection.
     */
    private float boundary(float[] p, float s0, float s1, boolean state) {
        for (int i = 0; i < BISECTION_STEPS; i++) {
            float middle = (s0 + s1) / 2;
            if (inside(p, middle) == state) {
                s0 = middle;
            } else {
                s1 = middle;
            }
        }
        return (s0 + s1) / 2;
    }

    /**
     * Whether the stroke's circle at parameter s (segment index plus fraction) overlaps the target.
     */
    private boolean inside(float[] p, float s) {
        int n = p.length / 3;
        float x = p[0], y = p[1], r = p[2];
        if (n > 1) {
            int i = Math.min((int) s, n - 2);
            MathUtils.catmullRomSegment(p, n, i, segment);
            x = MathUtils.bezier(segment, 0, s - i);
            y = MathUtils.bezier(segment, 1, s - i);
            r = MathUtils.bezier(segment, 2, s - i);
        }
        for (int k = 0; k < targetCount; k++) {
            int l = Math.min(k + 1, targetCount - 1);
            float ax = target[k * 3], ay = target[k * 3 + 1];
            float dx = target[l * 3] - ax, dy = target[l * 3 + 1] - ay;
            float lengthSquared = dx * dx + dy * dy;
            float u = lengthSquared > 0 ? Math.max(0f, Math.min(1f, ((x - ax) * dx + (y - ay) * dy) / lengthSquared)) : 0f;
            float targetRadius = target[k * 3 + 2] + (target[l * 3 + 2] - target[k * 3 + 2]) * u;
            if (Math.hypot(x - ax - dx * u, y - ay - dy * u) < targetRadius + r) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the stroke's bounds, widened by its widths, meet the target's bounds, widened by its
     * widths; strokes far from the target are not followed point by point.
     */
    private boolean nearTarget(float[] p) {
        float[] a = bounds(p), b = bounds(target);
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    private static float[] bounds(float[] xyr) {
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < xyr.length; i += 3) {
            box[0] = Math.min(box[0], xyr[i] - xyr[i + 2]);
            box[1] = Math.min(box[1], xyr[i + 1] - xyr[i + 2]);
            box[2] = Math.max(box[2], xyr[i] + xyr[i + 2]);
            box[3] = Math.max(box[3], xyr[i + 1] + xyr[i + 2]);
        }
        return box;
    }

    private float minTargetRadius() {
        float min = Float.MAX_VALUE;
        for (int k = 0; k < targetCount; k++) {
            min = Math.min(min, target[k * 3 + 2]);
        }
        return min;
    }

    /**
     * The intervals of a stroke, in order along it.
     */
    public static class IntersectionResult {
        private final List<Interval> intervals = new ArrayList<>();

        public int getCount() {
            return intervals.size();
        }

        public IntervalIterator getIterator() {
            return new IntervalIterator(intervals);
        }
    }

    public static class IntervalIterator {
        private final List<Interval> intervals;
        private int next;

        IntervalIterator(List<Interval> intervals) {
            this.intervals = intervals;
        }

        public boolean hasNext() {
            return next < intervals.size();
        }

        public Interval next() {
            return intervals.get(next++);
        }
    }

    /**
     * A part of a stroke: from the point at float index <code>fromIndex</code> to the one at
     * <code>toIndex</code>, starting at <code>fromValue</code> of its first segment and ending at
     * <code>toValue</code> of its last; <code>inside</code> when it lies in the target.
     */
    public static class Interval {
        public final int fromIndex;
        public final int toIndex;
        public final float fromValue;
        public final float toValue;
        public final boolean inside;

        Interval(int fromIndex, int toIndex, float fromValue, float toValue, boolean inside) {
            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
            this.fromValue = fromValue;
            this.toValue = toValue;
            this.inside = inside;
        }
    }
}
