package com.renreria.ink.rasterization;

import android.util.Log;

import com.renreria.ink.geometry.WRect;
import com.renreria.ink.path.PathBuilder;
import com.renreria.ink.path.PathChunk;
import com.renreria.ink.utils.Logger;

import java.nio.FloatBuffer;

/**
 * <p>This class allows to draw a temporary stroke within an interactive mode. The stroke consists of
 * of a so-called <i>preliminary</i> part and <i>final</i> part. Usually, the latter gets updated
 * with new points every frame by using {@link #drawPoints(java.nio.FloatBuffer, int, int, boolean)}.
 * The preliminary part instead follows the finger to provide immediate feedback.
 * The preliminary part gets updated during one frame only using {@link #drawPrelimPoints(java.nio.FloatBuffer, int, int)}.
 * Note that preliminary points are not stored in a buffer inside StrokeRenderer, so we
 * do not do any copying of them.</p>
 *
 * <p class="note">Do not forget to call {@link #dispose()} method! Failure to do this may lead to system-dependent resources leaks.</p>
 */
public class StrokeRenderer implements Disposable
{
    /**
     * Phases run NONE, RESET, READY_TO_BEGIN, DRAWING, FINISHED. NONE and FINISHED make the next
     * draw call run reset(), which starts a new stroke.
     */
    private static final int PHASE_DRAWING = 2;
    private static final int PHASE_FINISHED = 3;
    private static final int PHASE_NONE = -1;
    private static final int PHASE_READY_TO_BEGIN = 1;
    private static final int PHASE_RESET = 0;
    private static final Logger logger = new Logger(StrokeRenderer.class, true);
    private InkCanvas canvas;
    private StrokePaint internalPaint;
    private StrokePaint strokePaint;
    private StrokeJoin strokeJoin;
    private StrokeJoin prelimJoin;
    private StrokePaint prelimPaint;
    private boolean bNeedsBlending;
    // Holds one of the PHASE_ constants
    private int phase;
    private boolean disposed;
    /**
     * True only when validateStrokeLayer() created the layer itself. dispose() releases managed
     * layers only, and caller-supplied layers stay with the caller.
     */
    private boolean strokeLayerIsManaged;
    private boolean strokeWithPreliminaryLayerIsManaged;
    /**
     * Stays 0 when a constructor without a stride is used. The stride-less drawPoints and
     * drawPrelimPoints overloads pass this value on.
     */
    private int stride;
    /**
     * Holds true, if we should read from the prelimitary layer in the future.
     * This usually happens when the finger still touches the screen.
     */
    private boolean bReadFromPrelimLayer;
    /**
     * Holds the area affected by drawing the final stroke part, that
     * is between each two {@code strokeJoin}'s.
     */
    private WRect drawnPointsArea = new WRect();
    private WRect drawnPrelimPointsArea = new WRect();
    /**
     * Area covered by the most recent preliminary part. The next drawPrelimPoints call overwrites
     * it from the stroke layer, which erases the stale prediction.
     */
    private WRect lastPrelimArea = new WRect();
    /**
     * Holds the area that got affected by the final stroke part so far.
     * Used by {@link #blendStroke(Layer, BlendMode)}.
     */
    private WRect totalStrokeArea = new WRect();
    /**
     * Holds the area updated since the last blending, including the preliminary part.
     */
    private WRect strokeUpdatedArea = new WRect();
    /**
     * Area of the stroke layer that is copied into the preliminary layer
     * before new preliminary points are drawn.
     */
    private WRect strokeAndPrevPrelimArea = new WRect();
    /**
     * Width of the internal {@link Layer}'s
     */
    private int width;
    /**
     * Height of the internal {@link Layer}'s
     */
    private int height;
    /**
     * Stays null until first use when no layer was supplied. It is then created at width x height.
     */
    private Layer strokeLayer;
    /**
     * Like stroke layer, but holds both the final stroke and preliminary stroke parts
     */
    private Layer strokeWithPreliminaryLayer;

    /**
     * <p>Base constructor</p>
     * @param canvas Reference to an {@link InkCanvas} instance
     * @param strokePaint {@link StrokePaint} defining the basic appearance of the stroke.
     */
    private StrokeRenderer(InkCanvas canvas, StrokePaint strokePaint) {
        this.canvas = canvas;
        this.internalPaint = new StrokePaint();
        this.strokePaint = new StrokePaint();
        this.strokePaint.copy(strokePaint);
        this.strokeJoin = new StrokeJoin();
        this.prelimJoin = new StrokeJoin();
        this.prelimPaint = new StrokePaint();
        // PHASE_NONE makes the first draw call run reset(), so layers are created and cleared
        // before anything is drawn.
        this.phase = PHASE_NONE;
        this.disposed = false;
        this.strokeLayerIsManaged = false;
        this.strokeWithPreliminaryLayerIsManaged = false;
    }

    /**
     * <p>Creates a {@link StrokeRenderer} whose layers are created on demand with the given size
     * and released by {@link #dispose()}.</p>
     *
     * @param canvas Reference to an {@link InkCanvas} instance
     * @param strokePaint {@link StrokePaint} defining the basic appearance of the stroke.
     * @param stride Stride for the points seen as floats
     * @param width Width of the internal layers
     * @param height Height of the internal layers
     */
    public StrokeRenderer(InkCanvas canvas, StrokePaint strokePaint, int stride, int width, int height) {
        this(canvas, strokePaint, width, height);
        this.stride = stride;
    }

    public StrokeRenderer(InkCanvas canvas, StrokePaint strokePaint, int width, int height) {
        this(canvas, strokePaint);
        this.width = width;
        this.height = height;
    }

    /**
     * <p>Creates a StrokeRenderer with the given stride and without layers or size set.</p>
     *
     * @param canvas Reference to an {@link InkCanvas} instance
     * @param strokePaint {@link StrokePaint} defining the basic appearance of the stroke.
     * @param stride Stride for the points seen as floats
     */
    private StrokeRenderer(InkCanvas canvas, StrokePaint strokePaint, int stride) {
        this(canvas, strokePaint);
        this.stride = stride;
    }

    /**
     * <p>Initialization constructor. Use this constructor, if you need to specify off-screen layers.</p>
     * <p>Using off-screen layers gives you more flexibility, e.g. you can delay
     * rendering of strokes until you really need it, or you can render your stroke
     * at higher than screen resolution to do things like anti-aliasing.</p>
     *
     *  @param canvas	      reference to an {@link InkCanvas} instance
     *  @param strokePaint  {@link StrokePaint} describing the look of the stroke.
     * @param stride Stride for the points seen as floats
     * @param strokeLayer reference to a {@link Layer} instance where all non-predicted points get rendered.
     * @param strokeWithPreliminaryLayer reference to a {@link Layer} instance where <i>all</i>
     *                                  rendered points including predicted ones get rendered.
     */
    public StrokeRenderer(InkCanvas canvas, StrokePaint strokePaint, int stride, Layer strokeLayer, Layer strokeWithPreliminaryLayer) {
        this(canvas, strokePaint, strokeLayer, strokeWithPreliminaryLayer);
        this.stride = stride;
    }

    /**
     * Layers passed here are not marked as managed, so dispose() leaves them for the caller to
     * release.
     */
    public StrokeRenderer(InkCanvas canvas, StrokePaint strokePaint, Layer strokeLayer, Layer strokeWithPreliminaryLayer) {
        this(canvas, strokePaint);
        this.strokeLayer = strokeLayer;
        this.strokeWithPreliminaryLayer = strokeWithPreliminaryLayer;
    }

    /**
     * Set stroke paint {@link StrokePaint} to the {@link StrokeRenderer}
     * @param strokePaint the paint which will be used for painting stroke
     */
    public void setStrokePaint(StrokePaint strokePaint) {
        // Takes effect only from the next stroke, because internalPaint is copied from strokePaint
        // only in PHASE_RESET.
        this.strokePaint.copy(strokePaint);
    }

    /**
     * <p>(Re)sets the receiver to its initial state. Made to be called in an interactive mode,
     * when MotionEvent.ACTION_DOWN event has been received.</p>
     *
     * <p>If you use StrokeRenderer for offscreen rendering and wish to continue an existing stroke
     * (e.g. if a finger moves over a part of existing stroke), you can reset the receiver as usual
     * and add the previously drawn points to the stroke using {@link #drawPoints(java.nio.FloatBuffer, int, int, int, boolean)}
     * method.<p>
     * <blockquote><pre>
     * strokeRenderer.reset();
     * strokeRenderer.drawPoints(previousBuffer, position, size, stride, false);
     * strokeRenderer.drawPoints(buffer, position, size, stride, true);
     * </pre></blockquote>
     */
    public void reset()
    {
        checkIsDisposed();
        this.bReadFromPrelimLayer = false;
        this.drawnPointsArea.setNaN();
        this.drawnPrelimPointsArea.setNaN();
        this.lastPrelimArea.setNaN();
        this.totalStrokeArea.setNaN();
        // strokeUpdatedArea is not cleared here. With bNeedsBlending false, the next draw call
        // reinitialises it from lastPrelimArea.
        this.bNeedsBlending = false;
        validateStrokeLayer();
        canvas.clearLayer(strokeLayer);
        // The preliminary layer is created lazily by drawPrelimPoints. If it does not exist yet,
        // there is nothing to clear.
        if (strokeWithPreliminaryLayer != null) {
            validateStrokeWithPreliminaryLayer();
            canvas.clearLayer(strokeWithPreliminaryLayer);
        }
        this.phase = PHASE_RESET;
    }

    /**
     * <p>Adds points to the stroke. Upon rendering, the receiver builds a stroke (or a part of
     * stroke) out of points provided.</p>
     * <p>When the last chunk of points gets provided, make sure that <tt>bFinishRendering</tt>
     * parameter is set to <tt>true</tt>, so that the tail gets rendered.</p>
     *
     * @param points Buffer filled with the points to render.
     * @param position Initial position in the <tt>points</tt> buffer.
     * @param size Number of values to render; nothing is drawn if it is not greater than zero.
     * @param bFinishRendering <tt>true</tt>, if this is the last call to this method, which
     *                        means we have to finish the stroke, a.k.a. render the tail of it.
     */
    public void drawPoints(FloatBuffer points, int position, int size, boolean bFinishRendering)
    {
        drawPoints(points, position, size, 0f, 1f, bFinishRendering);
    }

    public void drawPoints(FloatBuffer points, int position, int size, int stride, boolean bFinishRendering)
    {
        drawPoints(points, position, size, stride, 0f, 1f, bFinishRendering);
    }

    /**
     * <p>Takes a full PathChunk object as a parameter. Useful to draw an entire stroke at once.</p>
     *
     * @param pathChunk PathChunk instance that holds the entire path.
     */
    public void drawFullPath(PathChunk pathChunk)
    {
        drawPath(pathChunk, 0f, 1f, true, true);
    }

    /**
     * <p>The simplest way of rendering an ink path. In fact, similar to {@link #drawPoints(java.nio.FloatBuffer, int, int, boolean)}
     * this method renders the stroke path, or a part of this path, but unlike the aforementioned
     * method {@link #drawPath(PathChunk, boolean)} takes a ready made {@link PathChunk} object instead
     * of points in a buffer.</p>
     * <p>Use {@link #drawFullPath(PathChunk)} method to draw an entire path.</p>
     *
     * @param pathInfo Reference to a {@link PathChunk} object.
     * @param isFinal <tt>true</tt>, if this is the last call, so that
     *                        the stroke should be finished with rounded caps.
     */
    public void drawPath(PathChunk pathInfo, boolean isFinal)
    {
        drawPath(pathInfo, 0f, 1f, false, isFinal);
    }

    public void drawPath(PathChunk pathInfo, float shortenStart, float shortenFinish, boolean isFinal)
    {
        drawPath(pathInfo, shortenStart, shortenFinish, false, isFinal);
    }

    public void drawPath(PathChunk pathInfo, float shortenStart, float shortenFinish, boolean totalPointsBuffer, boolean isFinal)
    {
        checkIsDisposed();
        final int stride = pathInfo.stride();
        final int position, size;
        // The full buffer is drawn from index 0. Otherwise only the points added since the chunk's
        // last update are drawn, starting at its position.
        if (totalPointsBuffer)
        {
            size = pathInfo.totalPointsSize();
            position = 0;
        } else
        {
            size = pathInfo.addedPointsSize();
            position = pathInfo.position();
        }

        // Do we have to (re)initialize stroke renderer?
        if (phase == PHASE_FINISHED || phase == PHASE_NONE)
            reset();

        // The paint is set up once per stroke. Width and alpha come per point when the path format
        // carries them, and from strokePaint otherwise.
        if (phase == PHASE_RESET)
        {
            this.strokeJoin.reset();
            internalPaint.copy(strokePaint);
            if (pathInfo.pathFormat().hasProperty(PathBuilder.PropertyName.Width))
                internalPaint.useVariableWidth();
            else
                internalPaint.setWidth(strokePaint.getWidth());

            if (pathInfo.pathFormat().hasProperty(PathBuilder.PropertyName.Alpha))
                internalPaint.useVariableAlpha();
            else
                internalPaint.setAlpha(strokePaint.getAlphaAsFloat());

            // The preliminary paint gets an end cap but no start cap, so the prediction joins the
            // final part seamlessly and looks finished at its tip.
            prelimPaint.copy(internalPaint);
            prelimPaint.setRoundCaps(false, true);
            phase = PHASE_READY_TO_BEGIN;
        }

        if (size>0)
        {
            // This is the first draw after a blend, so the area of the previous prediction must
            // still be refreshed at the next blend.
            if (!bNeedsBlending)
                strokeUpdatedArea.set(lastPrelimArea);

            // Finish rendering entirely or partially?
            if (isFinal) {
                // The start cap must be shown only if this is not a continuing stroke
                internalPaint.setRoundCaps(phase == PHASE_READY_TO_BEGIN, true);
                phase = PHASE_FINISHED;
            }
            else
            {
                // Middle chunks get no caps. Only the first non-final chunk gets a start cap. A
                // single final call on a fresh stroke gets both caps.
                if (phase==PHASE_DRAWING)
                    internalPaint.setRoundCaps(false, false);
                else
                {
                    // Start rendering
                    internalPaint.setRoundCaps(true, false);
                    phase = PHASE_DRAWING;
                }
            }

         validateStrokeLayer();

            canvas.setTarget(strokeLayer);
            // strokeJoin carries state from one chunk to the next, so successive chunks connect.
            // Its dirty area describes what this call drew.
            canvas.drawStroke(internalPaint, strokeJoin, pathInfo.points(), position, size, stride, shortenStart, shortenFinish);

            // drawnPointsArea collects everything drawn since the last blend, and totalStrokeArea
            // everything drawn since reset().
            drawnPointsArea.union(strokeJoin.getDirtyArea());
            totalStrokeArea.union(strokeJoin.getDirtyArea());
            bNeedsBlending = true;
        }
    }

    /**
     * <p>See documentation for the overloaded method {@link #drawPoints(java.nio.FloatBuffer, int, int, int, boolean)}.</p>
     * @param shortenStart Relative (relative to the entire path) length cutoff position of the path head.
     *                       Valid range is [0..1].
     * @param shortenFinish Relative (relative to the entire path) length cutoff position of the path tail.
     *                     Valid range is [0..1].
     */
    public void drawPoints(FloatBuffer points, int position, int size, float shortenStart, float shortenFinish, boolean isFinal)
    {
        drawPoints(points, position, size, stride, shortenStart, shortenFinish, isFinal);
    }

    /**
     * <p>See documentation for the overloaded method {@link #drawPoints(java.nio.FloatBuffer, int, int, boolean)}.</p>
     * @param stride Stride for the points seen as floats. Positive
     *                     for interleaved vertex attrib arrays and 0 for separated vertex attrib arrays
     * @param shortenStart Relative (relative to the entire path) length cutoff position of the path head.
     *                       Valid range is [0..1].
     * @param shortenFinish Relative (relative to the entire path) length cutoff position of the path tail.
     *                     Valid range is [0..1].
     */
    public void drawPoints(FloatBuffer points, int position, int size, int stride, float shortenStart, float shortenFinish, boolean isFinal)
    {
        // This follows the same phase logic as drawPath, but the paint is copied as is, without
        // setting up variable width or alpha.
        checkIsDisposed();
        // Do we have to (re)initialize stroke renderer?
        if (phase == PHASE_FINISHED || phase == PHASE_NONE)
            reset();

        if (phase == PHASE_RESET)
        {
            this.strokeJoin.reset();
            internalPaint.copy(strokePaint);
            prelimPaint.copy(internalPaint);
            prelimPaint.setRoundCaps(false, true);
            phase = PHASE_READY_TO_BEGIN;
        }

        if (size>0)
        {
            // No need to remember the last prelim dirty area if
            // we already did blending
            if (!bNeedsBlending)
                strokeUpdatedArea.set(lastPrelimArea);

            // Finish rendering entirely or partially?
            if (isFinal)
            {
                // The start cap must be shown only if this is not a continuing stroke
                internalPaint.setRoundCaps(phase ==PHASE_READY_TO_BEGIN, true);
                phase = PHASE_FINISHED;
            }
            else
            {
                if (phase==PHASE_DRAWING)
                    internalPaint.setRoundCaps(false, false);
                else
                {
                    // Start rendering
                    internalPaint.setRoundCaps(true, false);
                    phase = PHASE_DRAWING;
                }
            }

          // In reset(), validateStrokeLayer() has already run, so this call normally does nothing.
          // It is kept as a guard.
          validateStrokeLayer();

            canvas.setTarget(strokeLayer);
            canvas.drawStroke(internalPaint, strokeJoin, points, position, size, stride, shortenStart, shortenFinish);

            drawnPointsArea.union(strokeJoin.getDirtyArea());
            totalStrokeArea.union(strokeJoin.getDirtyArea());
            bNeedsBlending = true;
        }
    }

    /**
     * Layers are created lazily at the constructor's width x height and marked managed, so
     * dispose() releases them.
     */
    private void validateStrokeLayer() {
        if (strokeLayer == null) {
            strokeLayer = canvas.createLayer(width, height);
            strokeLayerIsManaged = true;
        }
    }

    private void validateStrokeWithPreliminaryLayer() {
        if (strokeWithPreliminaryLayer == null) {
            strokeWithPreliminaryLayer = canvas.createLayer(width, height);
            strokeWithPreliminaryLayerIsManaged = true;
        }
    }

    /**
     * <p>Provides predicted (preliminary) points to the receiver, so that the receiver
     * can render the latter correctly. Note that preliminary points are not stored
     * inside the StrokeRenderer and thus we do not do any copying of them.</p>
     *
     * <p>Note: The area, that the preliminary points affect is remembered and is re-rendered
     * in the next call to {@code drawPrelimPoints}.</p>
     *
     * @param points buffer filled with the predicted points.
     * @param position (initial) start index in the array from which predicted points should
     *                 be taken.
     * @param size Number of values to render; nothing is drawn if it is not greater than zero.
     */
    public void drawPrelimPoints(FloatBuffer points, int position, int size)
    {
        drawPrelimPoints(points, position, size, stride);
    }

    public void drawPrelimPoints(PathChunk prelimPathChunk) {
        drawPrelimPoints(prelimPathChunk.points(), prelimPathChunk.position(), prelimPathChunk.addedPointsSize(), prelimPathChunk.stride());
    }

    /**
     * <p>Similar to {@link #drawPrelimPoints(java.nio.FloatBuffer, int, int)} with the difference
     * that it accepts a [stride] parameter.</p>
     * @param stride Stride for the points seen as floats. Positive
     * for interleaved vertex attrib arrays and 0 for separated vertex attrib arrays
     */
    public void drawPrelimPoints(FloatBuffer points, int position, int size, int stride)
    {
        checkIsDisposed();
        // Region to restore is the final points drawn since the last prediction plus the previous
        // prediction. Copying the stroke layer there erases the old prediction.
        strokeAndPrevPrelimArea.set(drawnPointsArea);
        strokeAndPrevPrelimArea.union(lastPrelimArea);

        validateStrokeLayer();
        validateStrokeWithPreliminaryLayer();

        canvas.setTarget(strokeWithPreliminaryLayer, strokeAndPrevPrelimArea);
        // Copy the stroke layer first, the preliminary points are drawn on top of it.
        canvas.drawLayer(strokeLayer, null, BlendMode.BLENDMODE_OVERWRITE);
        // The clip applies only to the copy. The new prediction may extend beyond the restored
        // region.
        canvas.disableClipRect();
        // The final points just copied must reach the destination at the next blend, also when no
        // new prediction follows.
        strokeUpdatedArea.union(drawnPointsArea);
        // After the final chunk, predictions are ignored, but the copy above still runs, so the
        // leftover prediction is erased.
        if (size>0 && phase != PHASE_FINISHED)
        {
            if (!bNeedsBlending)
                strokeUpdatedArea.set(lastPrelimArea);


            // Working on a copy leaves strokeJoin where the final part ended. Each prediction
            // starts from there and is discarded on the next call.
            prelimJoin.copy(strokeJoin);
            canvas.drawStroke(prelimPaint, prelimJoin, points, position, size, stride, 0, 1);

            // Remember again what area was affected, but prelim area only this time.
            lastPrelimArea.set(prelimJoin.getDirtyArea());
            drawnPrelimPointsArea.union(lastPrelimArea);

            // The prelim area must be taken into account when blending.

            strokeUpdatedArea.union(drawnPointsArea);
            // Both the final points and the new prediction must reach the destination at the next
            // blend.
            strokeUpdatedArea.union(lastPrelimArea);

            // The [final] points are already drawn, so no need to keep the area.
            drawnPointsArea.setNaN();
            // From now until reset(), blending reads the combined layer, because only that layer
            // shows the prediction.
            bReadFromPrelimLayer = true;
            bNeedsBlending = true;
        }
    }

    /**
     * <p>Returns the {@link WRect area} updated since the last blending. Once preliminary points
     * have been drawn, this includes the preliminary part.</p>
     * <p>This method doesn't return a copy of the rect, i.e. the coordinates of the rect may change
     * in time.</p>
     * @return {@link WRect} that contains the affected area.
     */
    public WRect getStrokeUpdatedArea() {
        // Returns the live object, not a copy. It changes with later draw and blend calls.
        return bReadFromPrelimLayer ? strokeUpdatedArea : drawnPointsArea;
    }

    /**
     * <p>Returns the {@link WRect area} containing all of the final points that have been rendered
     * by the StrokeRenderer so far.</p>
     *
     * <p>This method does not return a copy of the rect, i.e. the coordinates of the rect
     * may change in time.</p>
     *
     * @return {@link WRect} that contains the entire (total) stroke area.
     */
    public WRect getTotalArea() {
        return totalStrokeArea;
    }

    /**
     * <p>Blends the area returned by {@link #getStrokeUpdatedArea()} into
     * the other {@link Layer} instance.</p>
     *
     * <p>When preliminary points have been drawn, the layer holding both the final and the
     * preliminary stroke is used as the source, otherwise the stroke layer.</p>
     *
     * @param layer The destination layer to use as a destination target.
     *              Pass <tt>null</tt> to use the currently set layer on canvas.
     * @param blendMode BlendMode the blend mode to use
     */
    public void blendStrokeUpdatedArea(Layer layer, BlendMode blendMode)
    {
        final Layer sourceLayer;
        final WRect sourceArea;
        // This choice must match getStrokeUpdatedArea(), so the area that was reported is the one
        // that gets blended.
        if (bReadFromPrelimLayer)
        {
            validateStrokeWithPreliminaryLayer();
            sourceLayer = strokeWithPreliminaryLayer;
            sourceArea = strokeUpdatedArea;
        }
        else
        {
            validateStrokeLayer();
            sourceLayer = strokeLayer;
            sourceArea = drawnPointsArea;
        }

        if (layer != null)
            canvas.setTarget(layer);

        canvas.setClipRect(sourceArea);
        canvas.drawLayer(sourceLayer, blendMode);
        // Clearing after the blend makes the next blend carry only what is drawn from here on.
        this.drawnPointsArea.setNaN();
        this.drawnPrelimPointsArea.setNaN();
        bNeedsBlending = false;
    }

    /**
     * <p>Blends the entire rendered stroke over the user defined layer which may be the current application
     * background layer.</p>
     *
     * @param layer The destination layer.
     *              Pass <tt>null</tt> to use the currently set layer on canvas.
     * @param blendMode BlendMode the blend mode to use
     */
    public void blendStroke(Layer layer, BlendMode blendMode)
    {
        // Uses the stroke layer, so predicted points never reach the destination here, only final
        // ones.
        validateStrokeLayer();
        if (layer != null) {
            canvas.setTarget(layer);
        }
        // totalStrokeArea is reset only by reset(). A stroke drawn over several frames is blended
        // in full.
        canvas.setClipRect(totalStrokeArea);

        canvas.drawLayer(strokeLayer, blendMode);
    }

    /**
     * <p>Sets, whether the stroke should use the seed set by {@link #setSeed(int)}.</p>
     * @param bUse <tt>true</tt> to use and reuse seed value for randomization.
     */
    public void setUseSeed(boolean bUse)
    {
        strokeJoin.setUseSeed(bUse);
    }

    /**
     * <p>Sets the <b>initial</b> <tt>seed</tt> value for the randomization of the stroke.</p>
     * @param seed The seed value.
     */
    public void setSeed(int seed)
    {
        strokeJoin.setSeed(seed);
    }

    @Override
    public boolean isDisposed() {
        // Once true, the result is cached, even if the layers are replaced later.
        if (disposed)
            return true;

        boolean strokeLayerIsDisposed = strokeLayer != null && strokeLayer.isDisposed(),
                strokeWithPreliminaryLayerIsDisposed = strokeWithPreliminaryLayer != null && strokeWithPreliminaryLayer.isDisposed();

        // Layers created by the renderer itself decide whether it counts as disposed
        if (strokeLayerIsManaged && strokeWithPreliminaryLayerIsManaged)
        {
            disposed = strokeLayerIsDisposed && strokeWithPreliminaryLayerIsDisposed;
        }
        else
            disposed = strokeLayerIsManaged && strokeLayerIsDisposed || strokeWithPreliminaryLayerIsManaged && strokeWithPreliminaryLayerIsDisposed;

        return disposed;
    }

    @Override
    public void dispose() throws DisposableException {
        // A second call throws instead of doing nothing.
        if (isDisposed())
            throw new DisposableException("This StrokeRenderer has been already disposed.");
        // Only layers created by the renderer are released here, and only if they are still alive.
        if (strokeLayerIsManaged  && strokeLayer!=null && !strokeLayer.isDisposed())
            strokeLayer.dispose();
        if (strokeWithPreliminaryLayerIsManaged && strokeWithPreliminaryLayer!=null && !strokeWithPreliminaryLayer.isDisposed())
            strokeWithPreliminaryLayer.dispose();
        disposed = true;
    }

    public StrokePaint getStrokePaint() {
        return strokePaint;
    }

    private void checkIsDisposed() throws DisposableException
    {
        if (isDisposed())
            throw new DisposableException("This StrokeRenderer has been already disposed.");
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // This only logs a warning and releases nothing. The message says dispose() must be called
        // on the GL thread.
        if (!isDisposed())
            Log.e("WILL", "Warning: An undisposed StrokeRenderer has been garbage collected, which may lead to memory leaks or an unexpected behaviour! Please do your own housekeeping: call StrokeRenderer.dispose() on the GL thread.");
    }

}
