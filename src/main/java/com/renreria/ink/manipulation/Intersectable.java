package com.renreria.ink.manipulation;

import java.nio.FloatBuffer;

/**
 * A stroke that an {@link Intersector} can test: its points (x, y and, for a variable width, the
 * width as third value) from index 0, and the part of its first and last segments it covers.
 */
public interface Intersectable {
    FloatBuffer getPoints();

    /**
     * Number of floats in {@link #getPoints()}.
     */
    int getSize();

    int getStride();

    /**
     * The stroke's width, or NaN when each point carries its own.
     */
    float getWidth();

    float getStartValue();

    float getEndValue();
}
