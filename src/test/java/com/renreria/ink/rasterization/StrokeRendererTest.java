/*
 * Checks how StrokeRenderer draws a stroke as a pressure builder produces it. Final parts go to
 * the stroke layer; the preliminary layer gets the final parts drawn so far plus the predicted
 * tail. Blending copies only the final parts to another layer, and a disposed renderer refuses
 * further calls. The shared builder and chunks carry the state from one build step to the next.
 */
package com.renreria.ink.rasterization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renreria.ink.path.PathBuilder;
import com.renreria.ink.path.PathChunk;
import com.renreria.ink.path.PathUtils.Phase;
import com.renreria.ink.path.PressurePathBuilder;

import java.nio.FloatBuffer;
import java.util.List;

import org.junit.Test;

public class StrokeRendererTest {
    /**
     * The builder and both chunks are reused across build calls, so each step continues the same
     * stroke.
     */
    private final PressurePathBuilder builder = new PressurePathBuilder();
    private final PathChunk chunk = new PathChunk();
    private final PathChunk prelim = new PathChunk();

    /**
     * Adds one point and, when it yields floats, appends its part. It then builds and finishes the
     * preliminary path and refreshes the current and preliminary chunks that the renderer reads.
     */
    private void build(Phase phase, float x, float pressure) {
        FloatBuffer part = builder.addPoint(phase, x, 0, pressure);
        // A point under the movement threshold yields a part of size 0, which is not appended.
        if (builder.getPathPartSize() > 0)
            builder.addPathPart(part, builder.getPathPartSize());
        builder.finishPreliminaryPath(builder.createPreliminaryPath(), builder.getPreliminaryPathSize());
        builder.getCurrentPathChunk(chunk);
        builder.getPreliminaryPathChunk(prelim);
    }

    @Test
    public void drawsStrokeInPhasesOntoLayers() {
        builder.setMovementThreshold(5);
        builder.setPropertyConfig(PathBuilder.PropertyName.Width, 1, 3, Float.NaN, Float.NaN,
                PathBuilder.PropertyFunction.Power, 1, false);
        InkCanvas canvas = new InkCanvas();
        Layer strokeLayer = canvas.createLayer(100, 100), prelimLayer = canvas.createLayer(100, 100);
        Layer view = canvas.createLayer(100, 100);
        StrokeRenderer renderer = new StrokeRenderer(canvas, new StrokePaint(), 3, strokeLayer, prelimLayer);

        build(Phase.BEGIN, 0, 0);
        renderer.drawPath(chunk, false);
        build(Phase.MOVE, 10, 1);
        renderer.drawPath(chunk, false);
        build(Phase.MOVE, 12, 1); // under the movement threshold: preliminary only
        renderer.drawPath(chunk, false);
        renderer.drawPrelimPoints(prelim);
        build(Phase.END, 20, 0.5f);
        renderer.drawPath(chunk, true);

        List<Layer.Mark> marks = strokeLayer.getMarks();
        // Four drawPath calls make three marks, because the move to 12 added no final part.
        assertEquals(3, marks.size());
        // A round cap appears only at the stroke's first beginning and its final ending.
        boolean[][] caps = {{true, false}, {false, false}, {false, true}};
        for (int i = 0; i < 3; i++) {
            assertEquals(caps[i][0], marks.get(i).roundCapBeginning);
            assertEquals(caps[i][1], marks.get(i).roundCapEnding);
            // A NaN width means the marks use per-point widths.
            assertTrue(Float.isNaN(marks.get(i).width));
        }
        // each part continues from where the previous one ended
        assertArrayEquals(new float[]{0, 0, 1, 10, 0, 3}, marks.get(1).points, 0);
        // x 0..20 widened by half the widths at the ends (1 and 2)
        assertEquals(-0.5f, renderer.getTotalArea().getX(), 1e-5);
        assertEquals(21.5f, renderer.getTotalArea().getWidth(), 1e-5);

        // the preliminary layer holds the final parts drawn before it and the predicted tail
        List<Layer.Mark> withPrelim = prelimLayer.getMarks();
        assertEquals(3, withPrelim.size());
        // The preliminary layer shows the very mark object the stroke layer holds.
        assertSame(marks.get(1), withPrelim.get(1));
        // The tail runs from the last final point to the held-back point at x 12, at width 3.
        assertArrayEquals(new float[]{10, 0, 3, 12, 0, 3}, withPrelim.get(2).points, 0);
        assertFalse(withPrelim.get(2).roundCapBeginning);

        // blending the whole stroke takes the final parts only
        renderer.blendStroke(view, BlendMode.BLENDMODE_NORMAL);
        // The view gets the stroke layer's marks and none of the tail.
        assertEquals(marks, view.getMarks());
        // a prediction call after the final part leaves the tail in the area of the next blend
        renderer.drawPrelimPoints(prelim);
        // After the final part, the updated area still spans the whole stroke's 21.5.
        assertEquals(21.5f, renderer.getStrokeUpdatedArea().getWidth(), 1e-5);

        renderer.dispose();
        // Once disposed, both reset and a second dispose throw.
        assertThrows(DisposableException.class, renderer::reset);
        assertThrows(DisposableException.class, renderer::dispose);
    }
}
