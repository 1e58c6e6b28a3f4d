package com.renreria.ink.rasterization;

import com.renreria.ink.geometry.WRect;

/**
 * State carried from one drawn part of a stroke to the next: the last point drawn (so that the next
 * part connects to it), the randomization seed and the area the last draw call touched.
 */
public class StrokeJoin {
    private final WRect dirtyArea = new WRect();
    private float[] lastPoint;
    private int seed;
    private boolean useSeed;

    public void reset() {
        dirtyArea.setNaN();
        lastPoint = null;
    }

    public void copy(StrokeJoin join) {
        dirtyArea.set(join.dirtyArea);
        lastPoint = join.lastPoint == null ? null : join.lastPoint.clone();
        seed = join.seed;
        useSeed = join.useSeed;
    }

    public WRect getDirtyArea() {
        return dirtyArea;
    }

    /**
     * The last point drawn (its stride's values), or null at the start of a stroke.
     */
    public float[] getLastPoint() {
        return lastPoint;
    }

    public void setLastPoint(float[] point) {
        lastPoint = point;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setUseSeed(boolean useSeed) {
        this.useSeed = useSeed;
    }
}
