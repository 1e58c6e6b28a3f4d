package com.renreria.ink.path;

import android.graphics.Matrix;
import android.view.MotionEvent;

import java.nio.FloatBuffer;

/**
 * Path utilities.
 * @hide
 */
public class PathUtils {

    /**
     * Get <code>PathUtils.Phase</code> for given MotionEvent action.
     * @param ev MotionEvent
     * @return phase
     */
    public static Phase getPhaseFromMotionEvent(MotionEvent ev) {
        Phase phase;
        // Uses getAction rather than the masked action, so pointer-indexed actions and cancel all
        // become UNKNOWN.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                phase = PathUtils.Phase.BEGIN;
                break;
            case MotionEvent.ACTION_MOVE:
                phase = PathUtils.Phase.MOVE;
                break;
            case MotionEvent.ACTION_UP:
                phase = PathUtils.Phase.END;
                break;
            default:
                phase = PathUtils.Phase.UNKNOWN;
        }

        return phase;
    }

    /**
     * Transform (rotate, scale and shift) coordinates of the points.
     * @param dst point buffer to be transformed
     * @param addedPointsSize size of the path to be modified
     * @param stride stride of the path
     * @param transformationMatrix transformation matrix to be applied on the point coordinates
     */
    public static void transformPathCoordinates(FloatBuffer dst, int addedPointsSize,
            int stride, Matrix transformationMatrix) {

        // A trailing partial point is dropped by the integer division. Points are always read from
        // index 0 of dst.
        int points = addedPointsSize / stride;
        // A local array keeps this method free of shared state.
        float[] point = new float[2];
        for (int i = 0; i < points; i++) {
            int index = i * stride;

            point[0] = dst.get(index);
            point[1] = dst.get(index + 1);

            // Only x and y change here. A width element, if present, is left untouched.
            transformationMatrix.mapPoints(point);

            dst.put(index, point[0]);
            dst.put(index + 1, point[1]);
        }
    }

    /**
     * Scale properties in path. The x and y coordinates are always scaled; the third element of each point
     * (the width) is scaled only when <code>initialWidth</code> is NaN.
     *
     * @param drawableDst dst buffer to be modified
     * @param scale scale factor that will be applied
     * @param length size of the path to be modified
     * @param stride stride of the path
     * @param initialWidth initial width of the path
     */
    public static void scalePath(FloatBuffer drawableDst, float scale, int length, int stride, float initialWidth) {
        // length counts floats. For example, 12 floats with stride 4 gives 3 points.
        int points = length / stride;

        for (int i = 0; i < points; i++) {
            for (int d = 0; d < stride; d++) {
                int index = i * stride + d;

                // Elements 0 and 1 are always scaled. Element 2 is scaled only when the stride has
                // room for it and initialWidth is NaN. Later elements are never scaled.
                if (d < 2 || ((stride > 2) && (d == 2 && Float.isNaN(initialWidth)))) {
                    float value = drawableDst.get(index);

                    drawableDst.put(index, value * scale);
                }
            }
        }
    }

    /**
     * Phase enumeration for path creation
     * @hide
     */
    public enum Phase {
        /**
         * UNKNOWN is 0, and the defined phases are 1 to 3.
         */
        BEGIN((byte) 0x01),
        MOVE((byte) 0x02),
        END((byte) 0x03),
        UNKNOWN((byte) 0x00);

        private byte value;
        Phase(byte value) {
            this.value = value;
        }

        /**
         * Get byte value
         * @return byte value
         */

        public byte getValue() {
            return this.value;
        }
    }
}
