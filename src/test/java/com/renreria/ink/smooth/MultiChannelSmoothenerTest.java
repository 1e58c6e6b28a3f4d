package com.renreria.ink.smooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.FloatBuffer;

import org.junit.Test;

public class MultiChannelSmoothenerTest {
    // x, y, width of five points; y and width zig-zag
    private static final float[] POINTS = {0, 0, 1, 10, 4, 3, 20, 0, 1, 30, 4, 3, 40, 0, 1};

    private static float[] smoothAll(MultiChannelSmoothener smoothener) {
        // the last two points are held back until the stroke is finished
        float[] held = read(smoothener.smooth(FloatBuffer.wrap(POINTS), POINTS.length, false));
        assertEquals(9, held.length);
        // finishing twice gives the same tail: finishing leaves the state alone
        float[] tail = read(smoothener.smooth(FloatBuffer.allocate(0), 0, true));
        assertArrayEquals(tail, read(smoothener.smooth(FloatBuffer.allocate(0), 0, true)), 0);
        float[] out = new float[POINTS.length];
        System.arraycopy(held, 0, out, 0, held.length);
        System.arraycopy(tail, 0, out, held.length, tail.length);
        return out;
    }

    private static float[] read(MultiChannelSmoothener.SmoothingResult result) {
        float[] values = new float[result.getSize()];
        for (int i = 0; i < values.length; i++) values[i] = result.getSmoothedPoints().get(i);
        return values;
    }

    @Test
    public void smoothsOnlyEnabledChannels() {
        MultiChannelSmoothener smoothener = new MultiChannelSmoothener(3);
        float[] out = smoothAll(smoothener);
        for (int p = 0; p < 5; p++) {
            assertEquals(POINTS[p * 3], out[p * 3], 1e-5); // x is linear: averaging keeps it
            assertEquals(POINTS[p * 3 + 2], out[p * 3 + 2], 0); // width channel not enabled
        }
        assertEquals(POINTS[1], out[1], 0); // the ends stay in place
        assertEquals(POINTS[13], out[13], 0);
        assertEquals(4f / 3, out[4], 1e-5); // y of point 1: mean of points 0..2
        assertEquals(1.6f, out[7], 1e-5); // y of point 2: mean of points 0..4

        smoothener.reset();
        smoothener.enableChannel(2);
        smoothener.disableChannel(1);
        out = smoothAll(smoothener);
        assertEquals(POINTS[7], out[7], 0);
        assertEquals(1.8f, out[8], 1e-5);
    }
}
