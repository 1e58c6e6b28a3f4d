/*
 * Turns touch input on an InkView into stored strokes or into erasure of parts of stored strokes.
 * bind must run before initialize, because initialize calls inkView. Each touch goes first to an
 * optional gesture handler. If the handler consumes it, the controller enters the transforming
 * state, aborts the current stroke and recomputes the matrices. Otherwise the active path builder,
 * either ink or eraser, receives the event. Both builders report to one listener. At the END phase
 * that listener either adds a new Stroke to the shared InkContext list or cuts the strokes that
 * the eraser path crosses.
 */
package com.renreria.inkcanvas.control;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.renreria.ink.boundary.BoundaryBuilder;
import com.renreria.ink.manipulation.Intersector;
import com.renreria.ink.path.PathBuilder;
import com.renreria.ink.path.PathChunk;
import com.renreria.ink.path.PathUtils;
import com.renreria.ink.rasterization.BlendMode;
import com.renreria.ink.rasterization.StrokePaint;
import com.renreria.inkcanvas.Stroke;
import com.renreria.inkcanvas.gestures.GestureHandler;
import com.renreria.inkcanvas.views.InkView;

import java.util.LinkedList;

public class InkController implements InkView.Controller {
    private Intersector<Stroke> intersector = new Intersector<Stroke>();
    private Matrix pathTransformationMatrix = new Matrix();
    private BoundaryBuilder boundaryBuilder;
    /**
     * Set on the BoundaryBuilder in initialize. That builder computes the Bezier paths of drawn
     * strokes and of erased fragments.
     */
    private static final float BOUNDARY_FLATTENING_TOLERANCE = 0.003125f;
    private static final float DEFAULT_ERASER_WIDTH = 10f;
    /**
     * state starts at 0, which matches none of these values. It therefore behaves like inking:
     * touches reach the active builder, and END stores a stroke.
     */
    private static final int STATE_INKING = 1;
    private static final int STATE_ERASING = 2;
    private static final int STATE_TRANSFORMING = 3;

    private IntersectionTarget intersectionTarget;
    private float eraserWidth = DEFAULT_ERASER_WIDTH;

    private InkContext inkContext;
    private GestureHandler gestureHandler;
    private InkView inkView;

    /**
     * activePathBuilder always refers to one of the two builders. enableErasingMode switches it,
     * and it decides which builder receives touches.
     */
    private InkPathBuilder eraserPathBuilder, inkPathBuilder, activePathBuilder;

    private Matrix modelMatrix = new Matrix();
    private Matrix total = new Matrix();
    private float[] transformationValues = new float[9];
    private float[] point = new float[2];
    private int inkingColor;
    private float width;
    private int state;

    private final InkPathBuilder.PathBuildingEventsListener pathBuildingEventsListener = new InkPathBuilder.PathBuildingEventsListener() {

        @Override
        public void onPathBuilding(PathUtils.Phase phase, PathChunk latestPathChunk, PathChunk preliminaryPathChunk) {
            // The builders map input through pathTransformationMatrix into model coordinates. Its
            // inverse maps each chunk back to view coordinates for live rendering.
            Matrix mx = new Matrix();
            pathTransformationMatrix.invert(mx);
            PathChunk transformedLatestPathChunk = PathChunk.create(latestPathChunk, mx, false);
            PathChunk transformedPreliminaryPathChunk = PathChunk.create(preliminaryPathChunk, mx, false);
            inkView.renderStroke(phase, transformedLatestPathChunk, transformedPreliminaryPathChunk);
            if(phase == PathUtils.Phase.END){
                // The whole accumulated eraser path, not just the latest chunk, becomes the
                // intersection target, with eraserWidth as its width.
                if(getState() == STATE_ERASING){
                        intersectionTarget = new IntersectionTarget();
                        intersectionTarget.copyPoints(eraserPathBuilder.getPathBuffer(), 0, eraserPathBuilder.getPathSize());
                        intersectionTarget.setStride(latestPathChunk.stride());
                        intersectionTarget.setWidth(eraserWidth);
                        eraseIntersectingStrokeParts();
                } else {
                    // The stroke is built from the ink builder's full buffer, which is in model
                    // coordinates.
                    Stroke stroke = new Stroke(inkPathBuilder.getPathSize());
                    stroke.copyPoints(inkPathBuilder.getPathBuffer(), 0, inkPathBuilder.getPathSize());
                    stroke.setStride(latestPathChunk.stride());
                    // NaN marks the width as varying per point when the path format carries a
                    // Width property. Otherwise the paint's constant width is used.
                    if (latestPathChunk.pathFormat().hasProperty(PathBuilder.PropertyName.Width)) {
                        stroke.setWidth(Float.NaN);
                    } else {
                        stroke.setWidth(inkView.getStrokePaint().getWidth());
                    }
                    stroke.setColor(inkView.getStrokePaint().getColor());
                    // A new stroke covers its whole path, from parameter 0 to 1.
                    stroke.setInterval(0f, 1f);
                    stroke.setBlendMode(BlendMode.BLENDMODE_NORMAL);
                    stroke.calculateBounds();
                    stroke.calculateBezierPath(boundaryBuilder);

                    inkContext.getStrokesList().add(stroke);
                }

                inkView.invalidate();
            }
        }

        @Override
        public void onPathAborted() {
        }

    };
    /**
     * validateDrawingOperation checks only inkPathBuilder's format. It throws if the paint asks
     * for variable width or alpha that the format does not carry.
     */
    private final InkView.DrawingContext inkViewDrawingContext = new InkView.DrawingContext(){
        @Override
        public void validateDrawingOperation() {
            if(!inkPathBuilder.hasProperty(PathBuilder.PropertyName.Width) && inkView.getStrokePaint().shouldDrawWithVariableWidth()) {
                throw new RuntimeException("Your PathBuilder configuration doesn't allow variable width.");
            }

            if(!inkPathBuilder.hasProperty(PathBuilder.PropertyName.Alpha) && inkView.getStrokePaint().shouldDrawWithVariableAlpha()) {
                throw new RuntimeException("Your PathBuilder configuration doesn't allow variable alpha.");
            }
        }
    };

    public void initialize(InkView.OnViewLifecycleListener viewLifecycleListener){
        boundaryBuilder = new BoundaryBuilder();
        boundaryBuilder.setFlatteningTolerance(BOUNDARY_FLATTENING_TOLERANCE);

        inkContext = new InkContext();

        // Both builders share one listener and start as SpeedPathBuilder. The eraser builder is
        // kept separate so that its buffer holds only eraser input.
        inkPathBuilder = new InkPathBuilder();
        inkPathBuilder.setPathBuildingEventsListener(pathBuildingEventsListener);
        inkPathBuilder.initialize();
        inkPathBuilder.setActivePathBuilder(InkPathBuilder.PathBuilderType.SpeedPathBuilder);
        activePathBuilder = inkPathBuilder;

        eraserPathBuilder = new InkPathBuilder();
        eraserPathBuilder.setPathBuildingEventsListener(pathBuildingEventsListener);
        eraserPathBuilder.initialize();
        eraserPathBuilder.setActivePathBuilder(InkPathBuilder.PathBuilderType.SpeedPathBuilder);

        // A new Matrix is the identity, so the model transform starts as none.
        modelMatrix = new Matrix();

        inkView.initialize(viewLifecycleListener, inkContext);
        // This must follow the builder set-up, because adjustMatrices pushes the matrix into both
        // builders and into inkView.
        adjustMatrices();
    }

    /**
     * Builds the input matrix as the gesture handler's inverse followed by modelMatrix, and gives
     * the view its inverse. For example, with a 2x zoom and an identity model, the inverse scales
     * by 0.5. A touch at (100,100) is stored as (50,50), and the view's matrix draws it back at
     * (100,100).
     */
    private void adjustMatrices(){
        if(gestureHandler != null){
            pathTransformationMatrix.set(gestureHandler.getInverseMatrix());
            pathTransformationMatrix.postConcat(modelMatrix);
        } else{
            pathTransformationMatrix.set(modelMatrix);
        }
        inkPathBuilder.setInputTransformationMatrix(pathTransformationMatrix);
        eraserPathBuilder.setInputTransformationMatrix(pathTransformationMatrix);

        Matrix mx = new Matrix();
        pathTransformationMatrix.invert(mx);
        inkView.setTransformationMatrix(mx);
    }

    /**
     * This does not call adjustMatrices. The handler's matrix takes effect on the next consumed
     * gesture or the next initialize.
     */
    public void setGestureHandler(GestureHandler handler) {
        gestureHandler = handler;
    }

    private boolean processGestureHandling(MotionEvent event){
        return gestureHandler != null && gestureHandler.processTouchInput(null, event);
    }

    @Override
    public void bind(final InkView inkView) {
        this.inkView = inkView;
        inkView.setDrawingContext(inkViewDrawingContext);
        inkView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean result = true;
                // A consumed gesture aborts any stroke in progress so that no partial stroke is
                // stored. The matrices then follow the new gesture transform.
                if(processGestureHandling(event)){
                    setState(STATE_TRANSFORMING);
                    activePathBuilder.abortStroke();
                    adjustMatrices();
                    view.invalidate();
                } else{
                    // While transforming, events are withheld from the builders and false is
                    // returned. ACTION_UP ends the gesture and restores erasing or inking
                    // according to which builder is active.
                    if(getState() != STATE_TRANSFORMING){
                        result = activePathBuilder.processTouchEvent(event);
                    } else {
                        // Once the gesture ends, return to the mode of the active path builder
                        if(event.getAction() == MotionEvent.ACTION_UP){
                            if(activePathBuilder == eraserPathBuilder){
                                setState(STATE_ERASING);
                            } else{
                                setState(STATE_INKING);
                            }
                        }
                        result = false;
                    }
                }

                return result;
            }
        });
    }

    public InkPathBuilder getInkPathBuilder() {
        return inkPathBuilder;
    }

    /**
     * Renders an externally supplied chunk with no preliminary chunk and without mapping it
     * through any matrix. At END the chunk is stored as a stroke with the same rules as the
     * listener.
     */
    public void drawPathPart(PathUtils.Phase phase,  PathChunk inputPathChunk){
        inkView.renderStroke(phase, inputPathChunk, null);
        if(phase == PathUtils.Phase.END) {
            Stroke stroke = new Stroke(inputPathChunk.totalPointsSize());
            stroke.copyPoints(inputPathChunk.points(), 0, inputPathChunk.totalPointsSize());
            stroke.setStride(inputPathChunk.stride());
            if (inputPathChunk.pathFormat().hasProperty(PathBuilder.PropertyName.Width)) {
                stroke.setWidth(Float.NaN);
            } else {
                stroke.setWidth(inkView.getStrokePaint().getWidth());
            }
            stroke.setColor(inkView.getStrokePaint().getColor());
            stroke.setInterval(0f,1f);
            stroke.setBlendMode(BlendMode.BLENDMODE_NORMAL);
            stroke.calculateBounds();
            stroke.calculateBezierPath(boundaryBuilder);
            inkContext.getStrokesList().add(stroke);
            inkView.invalidate();
        }
    }

    /**
     * Erasing paints in the view's background colour at eraserWidth, so the eraser trail looks
     * like erased ink. Switching back restores the saved inking colour. That colour is 0 if
     * erasing was never enabled.
     */
    public void enableErasingMode(boolean enableErasingMode){
        setState(enableErasingMode ? STATE_ERASING : STATE_INKING);
        StrokePaint strokePaint = inkView.getStrokePaint();
        if (enableErasingMode) {
            inkingColor = strokePaint.getColor();
            strokePaint.setColor(inkView.getBackgroundColor());
            strokePaint.setWidth(eraserWidth);
            inkView.setStrokePaint(strokePaint);
            activePathBuilder = eraserPathBuilder;
        } else {
            strokePaint.setColor(inkingColor);
            strokePaint.setWidth(inkView.getStrokeWidth());
            inkView.setStrokePaint(strokePaint);
            activePathBuilder = inkPathBuilder;
        }
    }

    /**
     * Takes effect for the next intersection target. The paint width changes only on the next
     * enableErasingMode(true).
     */
    public void setEraserWidth(float eraserWidth){
        this.eraserWidth = eraserWidth;
    }

    /**
     * One interval means the stroke lies wholly inside the eraser, and is removed, or wholly
     * outside, and is kept. More intervals mean the stroke is replaced by one new stroke for each
     * outside interval. Does nothing when no strokes are stored.
     */
    private void eraseIntersectingStrokeParts() {
        if (inkContext.getStrokesList().size() > 0) {

            intersector.setTargetAsStroke(intersectionTarget.getPoints(), intersectionTarget.getPosition(),
                    intersectionTarget.getSize(), intersectionTarget.getStride(), intersectionTarget.getWidth());
            LinkedList<Stroke> removedStrokes = new LinkedList<Stroke>();
            LinkedList<Stroke> newStrokes = new LinkedList<Stroke>();

            // Removals and additions are collected and applied after the loop. Changing the list
            // while the for-each runs would throw ConcurrentModificationException.
            for (Stroke stroke : inkContext.getStrokesList()) {
                Intersector.IntersectionResult intersection = intersector.intersectWithTarget(stroke);

                if (intersection.getCount() == 1) {
                    Intersector.IntervalIterator iterator = intersection.getIterator();
                    Intersector.Interval currentInterval = iterator.next();
                    if (currentInterval.inside) {
                        removedStrokes.add(stroke);
                    }
                } else if (intersection.getCount() > 1) {
                    // Replace the stroke by its parts lying outside the eraser path
                    removedStrokes.add(stroke);
                    final Intersector.IntervalIterator iterator = intersection.getIterator();
                    while(iterator.hasNext()){
                        final Intersector.Interval currentInterval = iterator.next();
                        if(!currentInterval.inside){
                            // One stride is added so that the point beginning at toIndex is
                            // included. For example, with stride 3, fromIndex 6 and toIndex 15,
                            // the size is 12 floats, which is 4 points.
                            int size = currentInterval.toIndex - currentInterval.fromIndex + stroke.getStride();
                            Stroke newStroke = new Stroke(size);
                            newStroke.copyPoints(stroke.getPoints(), currentInterval.fromIndex, size);
                            newStroke.setStride(stroke.getStride());
                            newStroke.setColor(stroke.getColor());
                            newStroke.setBlendMode(stroke.getBlendMode());
                            newStroke.setWidth(stroke.getWidth());
                            // The fragment keeps the fractional start and end parameters of its
                            // interval within the original stroke.
                            newStroke.setInterval(currentInterval.fromValue, currentInterval.toValue);
                            newStroke.calculateBounds();
                            newStroke.calculateBezierPath(boundaryBuilder);
                            newStrokes.add(newStroke);
                        }
                    }
                }

            }
            inkContext.getStrokesList().removeAll(removedStrokes);
            inkContext.getStrokesList().addAll(newStrokes);
        }
    }

    private void setState(int state) {
        this.state = state;
    }

    private int getState(){
        return state;
    }

    public InkContext getInkContext() {
        return inkContext;
    }
}
