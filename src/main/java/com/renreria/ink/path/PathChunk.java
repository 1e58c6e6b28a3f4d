package com.renreria.ink.path;

import android.graphics.Matrix;

import com.renreria.ink.utils.MathUtils;
import com.renreria.ink.utils.Utils;

import java.nio.FloatBuffer;

/**
 * Path data holder. <code>PathChunk</code> is used to contain order of (x,y) coordinates of the path.
 * <br><br>
 * Use function {@link PathChunk#create(PathChunk, Matrix, boolean)} to scale and/or transform {@code PathChunk} points.
 */
public class PathChunk {

    /**
     * Shared scratch array for all calls to create; it is only touched while holding its own lock.
     */
    private static float[] transformationValues = new float[9];
    /**
     * Also shared and also used only inside the lock on transformationValues, so it needs no lock
     * of its own.
     */
    private static float[] point = new float[2];

    FloatBuffer points;
    PathFormat pathFormat;
    int size;
    int addedPointsSize;
    int position;

    /**
     * Get points of the PathChunk.
     * @return points of the path
     */
    public FloatBuffer points() {
        return points;
    }

    /**
     * Get the position of the PathChunk in the path.
     * @return position of the PathChunk
     */
    public int position() {
        return position;
    }

    /**
     * Get the size of the added path samples that are handled in the current iteration.
     * @return size of the added points
     */
    public int addedPointsSize() {
        return addedPointsSize;
    }

    /**
     * Get the size of the whole path that has been buffered.
     * @return size of the entire path
     */
    public int totalPointsSize() {
        return size;
    }

    /**
     * Get the stride of the PathChunk (number of elements stored per point).
     * @return stride of the PathChunk
     */
    public int stride() {
        return pathFormat.getStride();
    }

    /**
     * Get the PathFormat of the PathChunk.
     * @return the PathChunk format
     */
    public PathFormat pathFormat() {
        return pathFormat;
    }

    /**
     * Creates a new <code>PathChunk</code> with transformed points of the source <code>PathChunk</code>. Use <code>totalPath</code>
     * to decide whether to transform all points of the source or only those added.
     *
     * @param source source <code>PathChunk</code>
     * @param transformationMatrix transformation matrix used for the points transformation
     * @param totalPath use <code>true</code> to transform all points or <code>false</code> to transform only points added in the
     *                  last iteration
     * @return new <code>PathChunk</code> with transformed points
     */
    public static PathChunk create(PathChunk source, Matrix transformationMatrix, boolean totalPath) {
        // Work on a copy so the source buffer stays unchanged. The copy holds only the first size
        // floats.
        PathChunk copy = source.clone();

        // The static arrays are shared between threads, so concurrent calls must not interleave
        // here.
        synchronized (transformationValues) {

            transformationMatrix.getValues(transformationValues);
            // Widths scale by the linear factor, the square root of the area factor. A uniform
            // scale by 2 gives determinant 4 and factor 2.
            float scaleFactor = ((float) Math.sqrt(Math.abs(MathUtils.matrixDeterminant(transformationValues))));

            int start;
            int end;
            float width = 0;
            if (totalPath) {
                start = 0;
                // Sizes and positions count floats, not points, so dividing by stride gives point
                // indices.
                end = copy.totalPointsSize() / copy.stride();
            } else {
                // With stride 3, position 30 and 15 added floats, only points 10 to 14 are
                // transformed.
                start = copy.position() / copy.stride();
                end = start + (copy.addedPointsSize() / copy.stride());
            }

            int i = start;
            while (i < end) {
                int index = i * copy.stride();

                point[0] = copy.points().get(index);
                point[1] = copy.points().get(index + 1);

                // Width is expected as the third float of each point when the format has it.
                if (copy.pathFormat().hasProperty(PathBuilder.PropertyName.Width)) {
                    width = copy.points().get(index + 2) * scaleFactor;
                }

                // Coordinates get the full matrix, including translation. Width is only scaled.
                transformationMatrix.mapPoints(point);

                copy.points().put(index, point[0]);
                copy.points().put(index + 1, point[1]);

                if (copy.pathFormat().hasProperty(PathBuilder.PropertyName.Width)) {
                    copy.points().put(index + 2, width);
                }

                i++;
            }

            return copy;
        }
    }

    @Override
    public PathChunk clone() {
        // The point buffer is a fresh copy, but pathFormat is the same shared object.
        PathChunk copy = new PathChunk();

        if (points != null) {
            copy.points = Utils.createNativeFloatBuffer(points, 0, size);
        }
        copy.pathFormat = pathFormat;
        copy.size = size;
        copy.addedPointsSize = addedPointsSize;
        copy.position = position;

        return copy;
    }
}
