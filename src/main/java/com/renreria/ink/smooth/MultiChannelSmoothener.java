package com.renreria.ink.smooth;

import com.renreria.ink.utils.Utils;

import java.nio.FloatBuffer;

/**
 * Smooths points channel by channel with a centred moving average over up to
 * {@link #RADIUS} points on each side; the window narrows towards the ends of the stroke, so the
 * first and last points stay where they were. A point is output once the points after it are known,
 * so the output lags the input by RADIUS points until the stroke is finished. Channels 0 and 1 (x
 * and y) are enabled from the start; a disabled channel passes its values through unchanged.
 */
public class MultiChannelSmoothener {
    private static final int RADIUS = 2;

    private final int channelCount;
    private final boolean[] enabled;
    private float[] history = new float[0];
    private int count;
    private int emitted;
    private final SmoothingResult result = new SmoothingResult();

    public MultiChannelSmoothener(int channelCount) {
        this.channelCount = channelCount;
        this.enabled = new boolean[channelCount];
        for (int i = 0; i < Math.min(2, channelCount); i++) {
            enabled[i] = true;
        }
        result.points = Utils.createNativeFloatBuffer(64);
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void enableChannel(int index) {
        enabled[index] = true;
    }

    public void disableChannel(int index) {
        enabled[index] = false;
    }

    /**
     * Forgets the points of the previous stroke.
     */
    public void reset() {
        count = 0;
        emitted = 0;
    }

    /**
     * Smooths <code>size</code> floats of <code>points</code> (from index 0) that follow the points
     * given before. With <code>finish</code> the stroke is taken as ending with these points: all
     * points still held back are output, and the smoothener's state is left as it was, so a
     * preliminary tail can be smoothed without disturbing the stroke.
     */
    public SmoothingResult smooth(FloatBuffer points, int size, boolean finish) {
        int added = size / channelCount;
        int total = count + added;
        if (history.length < total * channelCount) {
            float[] grown = new float[Math.max(total * channelCount, history.length * 2)];
            System.arraycopy(history, 0, grown, 0, count * channelCount);
            history = grown;
        }
        for (int i = 0; i < added * channelCount; i++) {
            history[count * channelCount + i] = points.get(i);
        }

        int end = finish ? total : Math.max(emitted, total - RADIUS);
        int outSize = (end - emitted) * channelCount;
        if (result.points.capacity() < outSize) {
            result.points = Utils.createNativeFloatBuffer(Math.max(outSize, result.points.capacity() * 2));
        }
        for (int p = emitted; p < end; p++) {
            int radius = Math.min(RADIUS, Math.min(p, total - 1 - p));
            for (int c = 0; c < channelCount; c++) {
                float value = history[p * channelCount + c];
                if (enabled[c]) {
                    float sum = 0f;
                    for (int q = p - radius; q <= p + radius; q++) {
                        sum += history[q * channelCount + c];
                    }
                    value = sum / (2 * radius + 1);
                }
                result.points.put((p - emitted) * channelCount + c, value);
            }
        }
        result.size = outSize;
        if (!finish) {
            count = total;
            emitted = end;
        }
        return result;
    }

    /**
     * Smoothed points, from index 0, valid until the next call to smooth.
     */
    public static class SmoothingResult {
        private FloatBuffer points;
        private int size;

        public FloatBuffer getSmoothedPoints() {
            return points;
        }

        public int getSize() {
            return size;
        }
    }
}
