/*
 * Checks that the outline built around a stroke's centre line reaches out by half the width at
 * each point. It covers widths read per point and one fixed width with the stroke cut to a start
 * value, using Robolectric for the platform's Path and RectF.
 */
package com.renreria.ink.boundary;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoundaryBuilderTest {

    @Test
    public void outlineSurroundsTheCentreLineByHalfTheWidths() {
        BoundaryBuilder builder = new BoundaryBuilder();
        builder.setFlatteningTolerance(0.01f);
        // x, y, width: the width grows from 4 to 10 along the stroke
        FloatBuffer points = FloatBuffer.wrap(new float[]{0, 0, 4, 50, 0, 7, 100, 0, 10});
        RectF bounds = new RectF();
        // Width NaN takes the third float of each point as its width, so left is 0 - 4/2 = -2,
        // right is 100 + 10/2 = 105, and top and bottom are ±5.
        builder.createPath(points, 0, 9, 3, Float.NaN, 0, 1).computeBounds(bounds, false);
        assertEquals(-2, bounds.left, 0.01);
        assertEquals(105, bounds.right, 0.01);
        assertEquals(-5, bounds.top, 0.01);
        assertEquals(5, bounds.bottom, 0.01);

        // a fixed width, starting half way along the first segment
        builder.createPath(points, 0, 9, 3, 2, 0.5f, 1).computeBounds(bounds, false);
        // Start value 0.5 begins the outline at x 25, and the fixed width 2 adds 1 on each side,
        // giving 24, 101 and -1.
        assertEquals(24, bounds.left, 0.01);
        assertEquals(101, bounds.right, 0.01);
        assertEquals(-1, bounds.top, 0.01);
    }
}
