/*
 * Holds a mutable axis-aligned rectangle whose fields start as NaN, so a fresh rectangle counts as
 * empty. union grows this rectangle to cover another, and intersects tests for overlap, and both
 * treat a rectangle with any NaN field as empty.
 */
package com.renreria.ink.geometry;

/**
 * Axis-aligned rectangle (x, y, width, height). A NaN rectangle is empty: union with it yields the
 * other rectangle.
 */
public class WRect {
    private float x = Float.NaN;
    private float y = Float.NaN;
    private float width = Float.NaN;
    private float height = Float.NaN;

    public WRect() {
    }

    public WRect(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isNaN() {
        return Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(width) || Float.isNaN(height);
    }

    public void setNaN() {
        set(Float.NaN, Float.NaN, Float.NaN, Float.NaN);
    }

    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void set(WRect rect) {
        set(rect.x, rect.y, rect.width, rect.height);
    }

    public void union(WRect rect) {
        // An empty argument leaves this rectangle unchanged, and an empty receiver simply copies
        // the argument.
        if (rect.isNaN()) {
            return;
        }
        if (isNaN()) {
            set(rect);
            return;
        }
        // The right and bottom edges are taken before x and y change, because they depend on the
        // old origin. For example, (0, 0, 2, 2) united with (1, 1, 3, 3) gives right 4 and bottom
        // 4, and then the rectangle (0, 0, 4, 4).
        float right = Math.max(x + width, rect.x + rect.width);
        float bottom = Math.max(y + height, rect.y + rect.height);
        x = Math.min(x, rect.x);
        y = Math.min(y, rect.y);
        width = right - x;
        height = bottom - y;
    }

    /**
     * True when both rectangles are set and overlap (touching edges count).
     */
    public boolean intersects(WRect rect) {
        return !isNaN() && !rect.isNaN()
                && x <= rect.x + rect.width && rect.x <= x + width
                && y <= rect.y + rect.height && rect.y <= y + height;
    }
}
