package com.renreria.ink.path;

import com.renreria.ink.utils.MathUtils;
import com.renreria.ink.utils.Utils;

import java.nio.FloatBuffer;

/**
 * Builds a path point by point. Each input point gives a path part (x, y and, where configured,
 * width and alpha computed from an input value such as pressure or speed); the caller may smooth
 * the part and then appends it with {@link #addPathPart(FloatBuffer, int)}. A point closer than the
 * movement threshold to the last accepted one gives no part but is offered as the preliminary path,
 * which follows the pointer until the next point is accepted.
 */
public abstract class PathBuilder {

    /**
     * Point properties beyond x and y.
     */
    public enum PropertyName {
        Width,
        Alpha
    }

    /**
     * Function from the normalized input value t (0 to 1) to the property's range: Power gives
     * min + (max - min) * t^parameter.
     */
    public enum PropertyFunction {
        Power
    }

    private static class PropertyConfig {
        float min, max, initial, last, parameter;
        boolean flip;
    }

    private final PropertyConfig[] configs = new PropertyConfig[PropertyName.values().length];
    private PathFormat pathFormat = new PathFormat(false, false);
    private float minNormalization = 0f;
    private float maxNormalization = 1f;
    private float movementThreshold = 0f;

    private FloatBuffer pathBuffer = Utils.createNativeFloatBuffer(256);
    private int pathSize;
    private int addedPosition;
    private int addedSize;
    private final FloatBuffer partBuffer = Utils.createNativeFloatBuffer(4);
    private int partSize;
    private FloatBuffer prelimBuffer = Utils.createNativeFloatBuffer(64);
    private int prelimSize;
    private final float[] pending = new float[4];
    private boolean hasPending;
    private boolean hasLast;
    private float lastX, lastY;

    /**
     * Input values from min to max map to 0..1 before the property function; values outside are
     * clamped.
     */
    public void setNormalizationConfig(float minValue, float maxValue) {
        minNormalization = minValue;
        maxNormalization = maxValue;
    }

    /**
     * Adds a property to the path's points. A non-NaN initialValue / finalValue is used for the
     * first / last point of each path instead of the computed value; flip reverses the normalized
     * input (1 - t).
     */
    public void setPropertyConfig(PropertyName name, float minValue, float maxValue, float initialValue, float finalValue,
            PropertyFunction function, float functionParameter, boolean flip) {
        PropertyConfig config = new PropertyConfig();
        config.min = minValue;
        config.max = maxValue;
        config.initial = initialValue;
        config.last = finalValue;
        config.parameter = functionParameter;
        config.flip = flip;
        configs[name.ordinal()] = config;
        updateFormat();
    }

    public void disablePropertyConfig(PropertyName name) {
        configs[name.ordinal()] = null;
        updateFormat();
    }

    /**
     * Minimal distance from the last accepted point for a moved point to be accepted.
     */
    public void setMovementThreshold(float minMovement) {
        movementThreshold = minMovement;
    }

    public boolean hasProperty(PropertyName name) {
        return configs[name.ordinal()] != null;
    }

    public int getStride() {
        return pathFormat.getStride();
    }

    public FloatBuffer getPathBuffer() {
        return pathBuffer;
    }

    public int getPathSize() {
        return pathSize;
    }

    /**
     * Floats in the part made by the last added point (0 when it gave none).
     */
    public int getPathPartSize() {
        return partSize;
    }

    /**
     * Appends <code>size</code> floats of <code>part</code>, from index 0, to the path.
     */
    public void addPathPart(FloatBuffer part, int size) {
        pathBuffer = ensureCapacity(pathBuffer, pathSize, pathSize + size);
        Utils.copyFloatBuffer(part, pathBuffer, 0, pathSize, size);
        addedPosition = pathSize;
        addedSize = size;
        pathSize += size;
    }

    /**
     * The points ahead of the path: the last point refused by the movement threshold, if any.
     */
    public FloatBuffer createPreliminaryPath() {
        prelimSize = 0;
        if (hasPending) {
            for (int i = 0; i < getStride(); i++) {
                prelimBuffer.put(i, pending[i]);
            }
            prelimSize = getStride();
        }
        return prelimBuffer;
    }

    public int getPreliminaryPathSize() {
        return prelimSize;
    }

    /**
     * Sets the preliminary path to <code>size</code> floats of <code>points</code> (e.g. the result
     * of smoothing {@link #createPreliminaryPath()}).
     */
    public void finishPreliminaryPath(FloatBuffer points, int size) {
        if (points != prelimBuffer) {
            prelimBuffer = ensureCapacity(prelimBuffer, 0, size);
            Utils.copyFloatBuffer(points, prelimBuffer, 0, 0, size);
        }
        prelimSize = size;
    }

    /**
     * Fills <code>chunk</code> with the whole path, marking the part added since the last point.
     */
    public void getCurrentPathChunk(PathChunk chunk) {
        chunk.points = pathBuffer;
        chunk.pathFormat = pathFormat;
        chunk.size = pathSize;
        chunk.position = addedPosition;
        chunk.addedPointsSize = addedSize;
    }

    public void getPreliminaryPathChunk(PathChunk chunk) {
        chunk.points = prelimBuffer;
        chunk.pathFormat = pathFormat;
        chunk.size = prelimSize;
        chunk.position = 0;
        chunk.addedPointsSize = prelimSize;
    }

    /**
     * Builds the part for one input point; <code>value</code> is the input of the property
     * functions. BEGIN starts a new path, END always gives a point, UNKNOWN gives none.
     */
    protected FloatBuffer buildPart(PathUtils.Phase phase, float x, float y, float value) {
        partSize = 0;
        addedPosition = pathSize;
        addedSize = 0;
        hasPending = false;
        if (phase == PathUtils.Phase.UNKNOWN) {
            return partBuffer;
        }
        if (phase == PathUtils.Phase.BEGIN) {
            pathSize = 0;
            addedPosition = 0;
            hasLast = false;
        }
        int stride = fillPoint(pending, phase, x, y, value);
        if (phase == PathUtils.Phase.MOVE && hasLast && distanceFromLast(x, y) < movementThreshold) {
            hasPending = true;
            return partBuffer;
        }
        for (int i = 0; i < stride; i++) {
            partBuffer.put(i, pending[i]);
        }
        partSize = stride;
        lastX = x;
        lastY = y;
        hasLast = true;
        return partBuffer;
    }

    /**
     * Distance from the last accepted point of the path (0 before the first).
     */
    protected float distanceFromLast(float x, float y) {
        return hasLast ? (float) Utils.calcDistance(lastX, lastY, x, y) : 0f;
    }

    private int fillPoint(float[] point, PathUtils.Phase phase, float x, float y, float value) {
        int n = 0;
        point[n++] = x;
        point[n++] = y;
        for (PropertyConfig config : configs) {
            if (config != null) {
                point[n++] = propertyValue(config, phase, value);
            }
        }
        return n;
    }

    private float propertyValue(PropertyConfig config, PathUtils.Phase phase, float value) {
        if (phase == PathUtils.Phase.BEGIN && !Float.isNaN(config.initial)) {
            return config.initial;
        }
        if (phase == PathUtils.Phase.END && !Float.isNaN(config.last)) {
            return config.last;
        }
        float t = MathUtils.clamp((value - minNormalization) / (maxNormalization - minNormalization), 0f, 1f);
        if (config.flip) {
            t = 1f - t;
        }
        // Power, the only PropertyFunction
        float f = (float) Math.pow(t, config.parameter);
        return config.min + (config.max - config.min) * f;
    }

    private void updateFormat() {
        pathFormat = new PathFormat(hasProperty(PropertyName.Width), hasProperty(PropertyName.Alpha));
    }

    private static FloatBuffer ensureCapacity(FloatBuffer buffer, int used, int needed) {
        if (buffer.capacity() >= needed) {
            return buffer;
        }
        FloatBuffer grown = Utils.createNativeFloatBuffer(Math.max(needed, buffer.capacity() * 2));
        Utils.copyFloatBuffer(buffer, grown, 0, 0, used);
        return grown;
    }
}
