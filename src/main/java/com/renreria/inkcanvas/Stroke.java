package com.renreria.inkcanvas;

import android.graphics.Path;
import android.graphics.RectF;

import com.renreria.ink.boundary.BoundaryBuilder;
import com.renreria.ink.manipulation.Intersectable;
import com.renreria.ink.rasterization.BlendMode;
import com.renreria.ink.utils.Utils;

import java.nio.FloatBuffer;

/**
 * A finished stroke of the canvas: its path points (x, y and, where the path carries them, width
 * and alpha per point), drawn with one colour and blend mode. The interval tells where the stroke
 * starts on its first segment and ends on its last (0 and 1 for the whole path); a stroke cut by
 * the eraser keeps the exact cut ends there.
 */
public class Stroke implements Intersectable {
	private FloatBuffer points;
	private int size;
	private int stride;
	private float width;
	private int color;
	private float startValue = 0f;
	private float endValue = 1f;
	private BlendMode blendMode = BlendMode.BLENDMODE_NORMAL;
	private RectF bounds = new RectF();
	private Path bezierPath;

	/**
	 * @param size - number of floats the points take
	 */
	public Stroke(int size) {
		this.size = size;
		points = Utils.createNativeFloatBuffer(size);
	}

	/**
	 * Copies size floats of the source from position on, to index 0 of a new buffer.
	 */
	public void copyPoints(FloatBuffer source, int position, int size) {
		this.size = size;
		points = Utils.createNativeFloatBuffer(source, position, size);
	}

	@Override
	public FloatBuffer getPoints() {
		return points;
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public int getStride() {
		return stride;
	}

	public void setStride(int stride) {
		this.stride = stride;
	}

	/**
	 * @return - the stroke's width, or NaN when each point carries its own
	 */
	@Override
	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setInterval(float startValue, float endValue) {
		this.startValue = startValue;
		this.endValue = endValue;
	}

	@Override
	public float getStartValue() {
		return startValue;
	}

	@Override
	public float getEndValue() {
		return endValue;
	}

	public BlendMode getBlendMode() {
		return blendMode;
	}

	public void setBlendMode(BlendMode blendMode) {
		this.blendMode = blendMode;
	}

	/**
	 * The area the stroke covers: its points, each widened by half its width.
	 */
	public void calculateBounds() {
		bounds.setEmpty();
		for (int i = 0; i + 1 < size; i += stride) {
			float half = (Float.isNaN(width) ? points.get(i + 2) : width) / 2;
			float x = points.get(i), y = points.get(i + 1);
			if (i == 0) {
				bounds.set(x - half, y - half, x + half, y + half);
			} else {
				bounds.union(x - half, y - half, x + half, y + half);
			}
		}
	}

	public RectF getBounds() {
		return bounds;
	}

	/**
	 * The stroke's outline, built from the points and the interval (call after both are set).
	 */
	public void calculateBezierPath(BoundaryBuilder boundaryBuilder) {
		bezierPath = boundaryBuilder.createPath(points, 0, size, stride, width, startValue, endValue);
	}
}
