package com.renreria.ink.rasterization;

import com.renreria.ink.geometry.WRect;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the GL renderer (the OpenGL ES canvas that rasterizes strokes into layers). It draws
 * no pixels: each stroke drawn becomes a {@link Layer.Mark} on the target layer, and layers are
 * combined mark by mark within the clip rectangle, so one can see what was drawn where.
 */
public class InkCanvas {
    private Layer target;
    private final WRect clip = new WRect();
    private boolean clipEnabled;

    public Layer createLayer(int width, int height) {
        return new Layer();
    }

    public void clearLayer(Layer layer) {
        layer.getMarks().clear();
    }

    public void setTarget(Layer layer) {
        target = layer;
        clipEnabled = false;
    }

    public void setTarget(Layer layer, WRect clipRect) {
        target = layer;
        setClipRect(clipRect);
    }

    public void setClipRect(WRect clipRect) {
        clip.set(clipRect);
        clipEnabled = true;
    }

    public void disableClipRect() {
        clipEnabled = false;
    }

    /**
     * Draws the points from <code>position</code> to <code>position + size</code> (floats) onto the
     * target. The stroke continues from the join's last point, and the join is left at the new
     * last point with the area of this call as its dirty area.
     */
    public void drawStroke(StrokePaint paint, StrokeJoin join, FloatBuffer points, int position, int size,
            int stride, float shortenStart, float shortenFinish) {
        int pointStride = stride > 0 ? stride : 2;
        float[] previous = join.getLastPoint();
        int offset = previous == null ? 0 : pointStride;
        float[] values = new float[offset + size];
        if (previous != null)
            System.arraycopy(previous, 0, values, 0, pointStride);
        for (int i = 0; i < size; i++)
            values[offset + i] = points.get(position + i);

        WRect area = new WRect();
        for (int i = 0; i + 1 < values.length; i += pointStride) {
            float half = (paint.shouldDrawWithVariableWidth() && pointStride > 2 ? values[i + 2] : paint.getWidth()) / 2;
            area.union(new WRect(values[i] - half, values[i + 1] - half, 2 * half, 2 * half));
        }
        float[] last = new float[pointStride];
        System.arraycopy(values, values.length - pointStride, last, 0, pointStride);
        join.setLastPoint(last);
        join.getDirtyArea().set(area);
        target.getMarks().add(new Layer.Mark(values, paint, area));
    }

    public void drawLayer(Layer source, BlendMode blendMode) {
        drawLayer(source, null, blendMode);
    }

    /**
     * Copies the marks of <code>source</code> that lie in the clip rectangle (all of them without
     * one; a NaN clip rectangle holds none) onto the target. BLENDMODE_OVERWRITE first removes the
     * target's marks in that rectangle. <code>sourceRect</code> (null for the whole layer) further
     * limits the marks taken.
     */
    public void drawLayer(Layer source, WRect sourceRect, BlendMode blendMode) {
        List<Layer.Mark> taken = new ArrayList<>();
        for (Layer.Mark mark : source.getMarks()) {
            if (inClip(mark) && (sourceRect == null || sourceRect.intersects(mark.area)))
                taken.add(mark);
        }
        if (blendMode == BlendMode.BLENDMODE_OVERWRITE) {
            for (Iterator<Layer.Mark> it = target.getMarks().iterator(); it.hasNext(); ) {
                if (inClip(it.next()))
                    it.remove();
            }
        }
        for (Layer.Mark mark : taken) {
            if (!target.getMarks().contains(mark))
                target.getMarks().add(mark);
        }
    }

    private boolean inClip(Layer.Mark mark) {
        return !clipEnabled || clip.intersects(mark.area);
    }
}
