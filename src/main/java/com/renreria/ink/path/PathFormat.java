package com.renreria.ink.path;

/**
 * Layout of a path's points: x and y, then the width and the alpha when the path carries them.
 */
public class PathFormat {
    private final boolean hasWidth;
    private final boolean hasAlpha;

    PathFormat(boolean hasWidth, boolean hasAlpha) {
        this.hasWidth = hasWidth;
        this.hasAlpha = hasAlpha;
    }

    /**
     * Floats per point.
     */
    public int getStride() {
        return 2 + (hasWidth ? 1 : 0) + (hasAlpha ? 1 : 0);
    }

    public boolean hasProperty(PathBuilder.PropertyName name) {
        return name == PathBuilder.PropertyName.Width ? hasWidth : hasAlpha;
    }
}
