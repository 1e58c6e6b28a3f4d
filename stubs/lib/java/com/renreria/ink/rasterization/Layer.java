package com.renreria.ink.rasterization;

import com.renreria.ink.geometry.WRect;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an off-screen layer of the GL renderer (a texture-backed framebuffer). Instead of
 * pixels it keeps the list of stroke parts drawn onto it, each with the area it covers.
 */
public class Layer implements Disposable {
    private final List<Mark> marks = new ArrayList<>();
    private boolean disposed;

    /**
     * What this layer shows, in drawing order.
     */
    public List<Mark> getMarks() {
        return marks;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() throws DisposableException {
        if (disposed)
            throw new DisposableException("This Layer has been already disposed.");
        marks.clear();
        disposed = true;
    }

    /**
     * One drawStroke call as the canvas received it: the points (the join's carried point first,
     * when there was one), the paint's colour, width and caps, and the area covered.
     */
    public static class Mark {
        public final float[] points;
        public final int color;
        public final float width;
        public final boolean roundCapBeginning;
        public final boolean roundCapEnding;
        public final WRect area;

        Mark(float[] points, StrokePaint paint, WRect area) {
            this.points = points;
            this.color = paint.getColor();
            this.width = paint.getWidth();
            this.roundCapBeginning = paint.hasRoundCapBeginning();
            this.roundCapEnding = paint.hasRoundCapEnding();
            this.area = area;
        }
    }
}
