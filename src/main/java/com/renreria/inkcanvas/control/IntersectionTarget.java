/*
 * Holds a private copy of a run of floats together with its start position, stride and width.
 * copyPoints fills the points and positions, while stride and width are set separately.
 */
package com.renreria.inkcanvas.control;

import com.renreria.ink.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The IntersectionTarget class holds information about one intersection target.
 *
 */
class IntersectionTarget {
  private FloatBuffer points;
  private int size;
  private float width;
  private int stride;
  private int position;

  FloatBuffer getPoints() {
    return points;
  }

  public int getPosition() {
    return position;
  }

  int getSize() {
    return size;
  }

  int getStride() {
    return stride;
  }

  float getWidth() {
    return width;
  }

  void copyPoints(FloatBuffer points, int position, int size) {
    this.size = size;
    this.position = position;
    // Allocates a direct buffer in native byte order sized for size floats; for example, size 6
    // gives 6 × 32 / 8 = 24 bytes.
    this.points = ByteBuffer
        .allocateDirect(
            size*
                Float.SIZE / Byte.SIZE)
        .order(ByteOrder.nativeOrder()).asFloatBuffer();

    // Copies size floats starting at position in the source into index 0 of the new buffer.
    Utils.copyFloatBuffer(points, this.points, position, 0, size);
  }

  void setStride(int stride) {
    this.stride = stride;
  }

  void setWidth(float width) {
    this.width = width;
  }
}
