package com.renreria.ink.path;

import java.nio.FloatBuffer;

/**
 * Path builder whose width and alpha follow the drawing speed, in units per second, between the
 * last accepted point and the new one.
 */
public class SpeedPathBuilder extends PathBuilder {
    private long lastTimestamp;
    private float speed;

    /**
     * Adds a point with its time in milliseconds and returns the path part it gives (see
     * {@link #getPathPartSize()}). A point at the same time as the last keeps the last speed.
     */
    public FloatBuffer addPoint(PathUtils.Phase phase, float x, float y, long timestamp) {
        if (phase == PathUtils.Phase.BEGIN) {
            speed = 0f;
        } else if (timestamp > lastTimestamp) {
            speed = distanceFromLast(x, y) * 1000f / (timestamp - lastTimestamp);
        }
        FloatBuffer part = buildPart(phase, x, y, speed);
        if (getPathPartSize() > 0) {
            lastTimestamp = timestamp;
        }
        return part;
    }
}
