/*
 * Checks the pressure and speed path builders. Each input point goes through addPoint and comes
 * back as a part of x, y and property floats, which addPathPart then appends to the path. The
 * tests cover property ranges and power functions, clamping, initial and final values, the
 * movement threshold with its preliminary path, and the path chunk that results.
 */
package com.renreria.ink.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renreria.ink.path.PathUtils.Phase;

import java.nio.FloatBuffer;

import org.junit.Test;

public class PathBuildersTest {

    /** Adds the part of one point to the path and returns the part's floats. */
    private static float[] add(PathBuilder builder, FloatBuffer part) {
        // Absolute get leaves the part's position unchanged for addPathPart. The array's length is
        // the part size reported for the last point.
        float[] values = new float[builder.getPathPartSize()];
        for (int i = 0; i < values.length; i++) values[i] = part.get(i);
        builder.addPathPart(part, values.length);
        return values;
    }

    @Test
    public void pressureWidthFollowsRangeAndPowerFunction() {
        PressurePathBuilder builder = new PressurePathBuilder();
        builder.setNormalizationConfig(0, 1000);
        builder.setPropertyConfig(PathBuilder.PropertyName.Width, 1, 3, Float.NaN, Float.NaN,
                PathBuilder.PropertyFunction.Power, 2, false);
        // Stride 3 holds x, y and the width; alpha was not configured.
        assertEquals(3, builder.getStride());
        assertFalse(builder.hasProperty(PathBuilder.PropertyName.Alpha));

        assertEquals(1f, add(builder, builder.addPoint(Phase.BEGIN, 0, 0, 0))[2], 1e-5);
        // Pressure 500 of the 0 to 1000 range normalizes to 0.5. Power 2 gives 0.25, so the width
        // is 1 + 0.25 × (3 - 1) = 1.5.
        assertEquals(1.5f, add(builder, builder.addPoint(Phase.MOVE, 10, 0, 500))[2], 1e-5);
        // above the normalization range: clamped to the maximum width
        float[] last = add(builder, builder.addPoint(Phase.END, 20, 5, 2000));
        assertEquals(20f, last[0], 0);
        assertEquals(5f, last[1], 0);
        assertEquals(3f, last[2], 1e-5);
        // Three parts of 3 floats make 9, and float 5 is the second point's width.
        assertEquals(9, builder.getPathSize());
        assertEquals(1.5f, builder.getPathBuffer().get(5), 1e-5);
    }

    @Test
    public void initialAndFinalValuesAndMovementThreshold() {
        PressurePathBuilder builder = new PressurePathBuilder();
        builder.setNormalizationConfig(0, 1);
        builder.setMovementThreshold(5);
        builder.setPropertyConfig(PathBuilder.PropertyName.Width, 1, 3, 0.2f, 0.4f,
                PathBuilder.PropertyFunction.Power, 1, false);
        // The initial value 0.2 stands as the first width instead of the 3 that pressure 1 would
        // give.
        assertEquals(0.2f, add(builder, builder.addPoint(Phase.BEGIN, 0, 0, 1))[2], 0);

        // too close to the last point: no part, but it leads the preliminary path
        builder.addPoint(Phase.MOVE, 2, 0, 0.5f);
        // A move of 2 is under the threshold of 5, so the part is empty.
        assertEquals(0, builder.getPathPartSize());
        FloatBuffer prelim = builder.createPreliminaryPath();
        assertEquals(3, builder.getPreliminaryPathSize());
        assertEquals(2f, prelim.get(0), 0);
        // The preliminary point carries pressure 0.5, which gives 1 + 0.5 × 2 = 2.
        assertEquals(2f, prelim.get(2), 1e-5);

        // The end point, only 3 from the first, still yields a part, and its width takes the final
        // value 0.4.
        assertEquals(0.4f, add(builder, builder.addPoint(Phase.END, 3, 0, 1))[2], 0);
        builder.createPreliminaryPath();
        assertEquals(0, builder.getPreliminaryPathSize());
        PathChunk chunk = new PathChunk();
        builder.getCurrentPathChunk(chunk);
        // The chunk holds both points, 6 floats, and its last added 3 floats begin at float 3.
        assertEquals(6, chunk.totalPointsSize());
        assertEquals(3, chunk.position());
        assertEquals(3, chunk.addedPointsSize());
    }

    @Test
    public void speedWidthFlippedAndAlpha() {
        SpeedPathBuilder builder = new SpeedPathBuilder();
        builder.setNormalizationConfig(0, 1000);
        builder.setPropertyConfig(PathBuilder.PropertyName.Width, 2, 6, Float.NaN, Float.NaN,
                PathBuilder.PropertyFunction.Power, 1, true);
        builder.setPropertyConfig(PathBuilder.PropertyName.Alpha, 0.5f, 1, Float.NaN, Float.NaN,
                PathBuilder.PropertyFunction.Power, 1, false);
        // Stride 4 holds x, y, width and alpha.
        assertEquals(4, builder.getStride());

        // speeds 0, 500 and 2000 units per second: faster is thinner and more opaque
        float[] first = add(builder, builder.addPoint(Phase.BEGIN, 0, 0, 1000L));
        float[] second = add(builder, builder.addPoint(Phase.MOVE, 5, 0, 1010L));
        float[] third = add(builder, builder.addPoint(Phase.END, 25, 0, 1020L));
        // Speeds are 0, 5 in 10 ms = 500, and 20 in 10 ms = 2000, which is clamped to 1000, so
        // they normalize to 0, 0.5 and 1. The flipped width then runs 6 - 4 × s, giving 6, 4 and
        // 2, and alpha runs 0.5 + 0.5 × s, giving 0.5, 0.75 and 1.
        assertEquals(6f, first[2], 1e-5);
        assertEquals(0.5f, first[3], 1e-5);
        assertEquals(4f, second[2], 1e-5);
        assertEquals(0.75f, second[3], 1e-5);
        assertEquals(2f, third[2], 1e-5);
        assertEquals(1f, third[3], 1e-5);
    }
}
