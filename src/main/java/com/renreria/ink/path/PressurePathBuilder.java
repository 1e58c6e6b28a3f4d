package com.renreria.ink.path;

import java.nio.FloatBuffer;

/**
 * Path builder whose width and alpha follow the pen pressure.
 */
public class PressurePathBuilder extends PathBuilder {

    /**
     * Adds a point with its pressure and returns the path part it gives (see
     * {@link #getPathPartSize()}).
     */
    public FloatBuffer addPoint(PathUtils.Phase phase, float x, float y, float pressure) {
        return buildPart(phase, x, y, pressure);
    }
}
