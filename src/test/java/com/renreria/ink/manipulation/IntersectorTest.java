/*
 * Checks how Intersector splits a stroke against an eraser set once as its target. Each call to
 * intersectWithTarget returns the stroke's runs as intervals, each marked inside or outside the
 * eraser. The tests trace strokes that are crossed, strokes left apart, strokes covered whole, and
 * strokes whose per-point widths decide whether they are touched.
 */
package com.renreria.ink.manipulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.FloatBuffer;

import org.junit.Test;

public class IntersectorTest {

    /**
     * A bare stroke for the intersector, made of a flat float array, a stride, and one width or
     * NaN for per-point widths.
     */
    private static class Line implements Intersectable {
        final float[] points;
        final int stride;
        final float width;

        Line(int stride, float width, float... points) {
            this.points = points;
            this.stride = stride;
            this.width = width;
        }

        public FloatBuffer getPoints() { return FloatBuffer.wrap(points); }
        /**
         * The size is counted in floats, not points.
         */
        public int getSize() { return points.length; }
        public int getStride() { return stride; }
        public float getWidth() { return width; }
        /**
         * Start 0 and end 1 hand over the whole stroke uncut.
         */
        public float getStartValue() { return 0f; }
        public float getEndValue() { return 1f; }
    }

    /**
     * Reads every interval the iterator gives into an array sized by the result's count.
     */
    private static Intersector.Interval[] intervals(Intersector<Line> intersector, Line line) {
        Intersector.IntersectionResult result = intersector.intersectWithTarget(line);
        Intersector.Interval[] intervals = new Intersector.Interval[result.getCount()];
        Intersector.IntervalIterator iterator = result.getIterator();
        for (int i = 0; iterator.hasNext(); i++) intervals[i] = iterator.next();
        return intervals;
    }

    @Test
    public void findsTheStrokesAndPartsAnEraserCrosses() {
        Intersector<Line> intersector = new Intersector<>();
        // eraser: the vertical line x = 50, width 10
        intersector.setTargetAsStroke(FloatBuffer.wrap(new float[]{50, -20, 50, 0, 50, 20}), 0, 6, 2, 10);

        // crossing stroke of width 2: the eraser takes x 44..56
        Intersector.Interval[] cut = intervals(intersector, new Line(2, 2, 0, 0, 25, 0, 50, 0, 75, 0, 100, 0));
        // A half width of 5 plus 1 touches x 44 to 56, so the stroke is split into outside, inside
        // and outside runs.
        assertEquals(3, cut.length);
        assertFalse(cut[0].inside);
        assertTrue(cut[1].inside);
        assertFalse(cut[2].inside);
        assertEquals(0, cut[0].fromIndex);
        assertEquals(4, cut[0].toIndex);
        // 19/25 of the segment from x 25 to 50 is x 44, and 6/25 of the segment from 50 to 75 is x
        // 56.
        assertEquals(19f / 25, cut[0].toValue, 1e-3);
        assertEquals(4, cut[2].fromIndex);
        assertEquals(6f / 25, cut[2].fromValue, 1e-3);
        assertEquals(8, cut[2].toIndex);
        assertEquals(1f, cut[2].toValue, 0);

        // a stroke away from the eraser stays whole; one within it goes whole
        Intersector.Interval[] away = intervals(intersector, new Line(2, 2, 0, 30, 100, 30));
        // At y 30 the stroke is 10 beyond the eraser's end, more than 5 + 1, so it stays one
        // outside run.
        assertEquals(1, away.length);
        assertFalse(away[0].inside);
        Intersector.Interval[] within = intervals(intersector, new Line(2, 2, 48, -2, 52, 2));
        assertEquals(1, within.length);
        assertTrue(within[0].inside);

        // per point widths: 8 beyond the eraser's end, a stroke 4 wide passes by, one 8 wide is touched
        assertEquals(1, intervals(intersector, new Line(3, Float.NaN, 0, 28, 4, 100, 28, 4)).length);
        assertEquals(3, intervals(intersector, new Line(3, Float.NaN, 0, 28, 8, 100, 28, 8)).length);
    }
}
