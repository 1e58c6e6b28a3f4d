/*
 * Drives InkController end to end through a Robolectric InkView by dispatching built touch events.
 * Each test binds the controller, sets an optional gesture handler and initializes, makes the
 * surface available, then reads strokes from the context's list and the marks on the view layer.
 * The tests cover speed and pressure inking, cancelled touches, builder reconfiguration, erasing
 * that splits strokes, pinch zoom that maps later input into model space, and loading a document
 * that replaces the strokes.
 */
package com.renreria.inkcanvas.control;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static com.renreria.inkcanvas.Touch.event;
import static com.renreria.inkcanvas.Touch.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;

import com.renreria.cdlcore.InkDocument;
import com.renreria.cdlcore.InkGroup;
import com.renreria.cdlcore.InkStroke;
import com.renreria.ink.path.PathBuilder;
import com.renreria.ink.path.PathChunk;
import com.renreria.ink.path.PathUtils;
import com.renreria.ink.path.PressurePathBuilder;
import com.renreria.ink.rasterization.BlendMode;
import com.renreria.ink.rasterization.Layer;
import com.renreria.inkcanvas.Stroke;
import com.renreria.inkcanvas.gestures.DefaultGestureHandler;
import com.renreria.inkcanvas.views.InkView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InkControllerTest {
    /**
     * BLACK is the colour the paint returns to when erasing mode ends.
     */
    private static final int BLACK = 0xFF000000, RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    private InkView view;
    private InkController controller;
    private List<Stroke> strokes;
    /**
     * The event clock runs on across draws in steps of 16 ms, so timestamps keep rising from one
     * stroke to the next.
     */
    private long t;

    @Before
    public void setUp() {
        view = new InkView(RuntimeEnvironment.getApplication());
        controller = new InkController();
        controller.bind(view);
    }

    /**
     * The view gets a 400 by 400 surface only after initialize. The list is read once and later
     * reflects each stroke drawn, split or replaced.
     */
    private void start(DefaultGestureHandler gestureHandler) {
        controller.setGestureHandler(gestureHandler);
        controller.initialize(null);
        view.onSurfaceTextureAvailable(new SurfaceTexture(false), 400, 400);
        strokes = controller.getInkContext().getStrokesList();
    }

    /** n + 1 points (x, y pairs) evenly along a line. */
    private static float[] line(float x0, float y0, float x1, float y1, int n) {
        // n segments give n + 1 points, so line(20, 50, 200, 50, 9) yields 10 points 20 apart.
        float[] xy = new float[2 * n + 2];
        for (int i = 0; i <= n; i++) {
            xy[2 * i] = x0 + (x1 - x0) * i / n;
            xy[2 * i + 1] = y0 + (y1 - y0) * i / n;
        }
        return xy;
    }

    /** One finger along the points, pressing harder by pressureStep at each. */
    private void draw(float pressureStep, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // The first point is DOWN and the last is UP; a single-point array is checked for DOWN
            // first.
            int action = i == 0 ? ACTION_DOWN : i == xy.length - 2 ? ACTION_UP : ACTION_MOVE;
            // Pressure is pressureStep times the point's number, capped at 1, so a step of 0.1
            // reaches 1.0 at the tenth point.
            view.dispatchTouchEvent(event(action, t += 16, Math.min(1f, pressureStep * (i / 2 + 1)), xy[i], xy[i + 1]));
        }
    }

    /** The area the view shows in a colour, or null. */
    private RectF shown(int color) {
        RectF area = null;
        // Every view-layer mark in the colour is unioned into one rectangle, which stays null when
        // none match.
        for (Layer.Mark mark : view.getViewLayer().getMarks()) {
            if (mark.color == color) {
                RectF r = new RectF(mark.area.getX(), mark.area.getY(),
                        mark.area.getX() + mark.area.getWidth(), mark.area.getY() + mark.area.getHeight());
                if (area == null) area = r; else area.union(r);
            }
        }
        return area;
    }

    /** x where a (horizontal) stroke ends, or starts, within its last or first segment. */
    private static float cut(Stroke s, boolean end) {
        // The last segment starts at size - 2 × stride, and the start or end value is the fraction
        // along that segment.
        int stride = s.getStride(), i = end ? s.getSize() - 2 * stride : 0;
        float x0 = s.getPoints().get(i), x1 = s.getPoints().get(i + stride);
        return x0 + (x1 - x0) * (end ? s.getEndValue() : s.getStartValue());
    }

    @Test
    public void touchDrawsASpeedStrokeIntoTheContextAndOnTheView() {
        start(null);
        view.getStrokePaint().setColor(BLUE);
        draw(0.1f, line(20, 50, 200, 50, 9));

        assertEquals(1, strokes.size());
        Stroke s = strokes.get(0);
        // Stride 2 holds only x and y, so the stroke carries a single width from the view.
        assertEquals(2, s.getStride());
        assertEquals(view.getStrokeWidth(), s.getWidth(), 0);
        assertEquals(BLUE, s.getColor());
        assertEquals(200f, s.getPoints().get(s.getSize() - 2), 0.01f);
        // The bounds reach 2 beyond each end and each side of the line, which is half the width
        // the view gives, and the view shows the same area.
        assertEquals(new RectF(18, 48, 202, 52), s.getBounds());
        assertEquals(new RectF(18, 48, 202, 52), shown(BLUE));

        // Speed paths carry no width per point, so a paint that needs one is refused.
        view.getStrokePaint().useVariableWidth();
        try {
            draw(0.1f, line(20, 90, 200, 90, 3));
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("variable width"));
        }
        // The refused paint leaves no second stroke behind.
        assertEquals(1, strokes.size());
    }

    @Test
    public void pressureGivesASmoothedStrokeWhoseWidthFollowsIt() {
        start(null);
        InkPathBuilder builder = controller.getInkPathBuilder();
        builder.configurePathBuilder(InkPathBuilder.PathBuilderType.PressurePathBuilder, 0f, 1f, 2f);
        builder.setPathPropertyConfig(InkPathBuilder.PathBuilderType.PressurePathBuilder, PathBuilder.PropertyName.Width,
                2f, 10f, Float.NaN, Float.NaN, PathBuilder.PropertyFunction.Power, 1f, false);
        builder.enableSmoothener(true);
        builder.setActivePathBuilder(InkPathBuilder.PathBuilderType.PressurePathBuilder);
        // Pressures 0.2 to 1.0 over five points make the widths grow within the 2 to 10 range.
        draw(0.2f, line(20, 50, 200, 50, 4));

        Stroke s = strokes.get(0);
        // A NaN stroke width and stride 3 mean the width is stored per point.
        assertTrue(Float.isNaN(s.getWidth()));
        assertEquals(3, s.getStride());
        float first = s.getPoints().get(2), last = s.getPoints().get(s.getSize() - 1);
        assertTrue(first + " < " + last, 2f <= first && first < last && last <= 10f);
        // The line spans 180, so the shown width exceeds it once the widths are added.
        assertTrue(shown(BLACK).width() > 180);
    }

    @Test
    public void aCancelledTouchOrABuilderConfiguredAnewLeavesInkingWorking() {
        start(null);
        InkPathBuilder builder = controller.getInkPathBuilder();
        view.dispatchTouchEvent(event(ACTION_DOWN, t += 16, 1, 20, 50));
        // A cancelled touch adds no stroke, and the next draw is still taken.
        view.dispatchTouchEvent(event(ACTION_CANCEL, t += 16, 1, 20, 50));
        builder.setActivePathBuilder(InkPathBuilder.PathBuilderType.SpeedPathBuilder);
        // the active builder configured anew is the one that draws
        builder.configurePathBuilder(InkPathBuilder.PathBuilderType.SpeedPathBuilder, 100, 4000, 2f);
        draw(0.1f, line(20, 50, 200, 50, 9));
        assertEquals(200f, strokes.get(0).getPoints().get(strokes.get(0).getSize() - 2), 0.01f);

        // before a builder is chosen, the pressure builder takes the touch
        InkPathBuilder fresh = new InkPathBuilder();
        fresh.initialize();
        fresh.setPathBuildingEventsListener(new InkPathBuilder.PathBuildingEventsListener() {
            public void onPathBuilding(PathUtils.Phase phase, PathChunk path, PathChunk prelim) { }
            public void onPathAborted() { }
        });
        assertTrue(fresh.processTouchEvent(event(ACTION_DOWN, 0, 1, 20, 50)));
    }

    @Test
    public void eraserRemovesTheCrossedPartsAndKeepsTheRest() {
        start(null);
        // Three strokes: one at y 50 across x 100, one at y 150 far off, and a short one around x
        // 100 at y 70.
        draw(0.1f, line(20, 50, 180, 50, 8));
        draw(0.1f, line(20, 150, 180, 150, 8));
        draw(0.1f, line(96, 70, 104, 70, 2));
        Stroke crossed = strokes.get(0), apart = strokes.get(1);

        controller.enableErasingMode(true);
        // In erasing mode the paint takes the view's background colour.
        assertEquals(view.getBackgroundColor(), view.getStrokePaint().getColor());
        // eraser 10 wide down x = 100: crosses the first stroke, covers the short one
        draw(0.1f, line(100, 20, 100, 90, 7));

        // The stroke left apart stays first as the same object. The crossed stroke is replaced by
        // its two outer pieces, and the short one is removed.
        assertEquals(3, strokes.size());
        assertSame(apart, strokes.get(0));
        Stroke left = strokes.get(1), right = strokes.get(2);
        assertEquals(20f, left.getPoints().get(0), 0f);
        // Each cut lies 7 from x 100, the eraser's half width of 5 plus the stroke's half width of
        // 2.
        assertEquals(93f, cut(left, true), 0.5f);
        assertEquals(107f, cut(right, false), 0.5f);
        assertEquals(180f, right.getPoints().get(right.getSize() - 2), 0f);
        assertEquals(crossed.getColor(), right.getColor());

        controller.enableErasingMode(false);
        // Leaving erasing mode restores BLACK and the view's own stroke width.
        assertEquals(BLACK, view.getStrokePaint().getColor());
        assertEquals(view.getStrokeWidth(), view.getStrokePaint().getWidth(), 0);
    }

    @Test
    public void aPinchZoomsTheCanvasAndLaterInkAndErasingFollowIt() {
        DefaultGestureHandler handler = new DefaultGestureHandler(view);
        handler.enableCanvasScaling(0.5f, 4f);
        start(handler);
        // Two fingers 100 apart spread to 200 apart around x 150, a scale of 2 about (150, 100).
        view.dispatchTouchEvent(event(ACTION_DOWN, 0, 1, 100, 100));
        view.dispatchTouchEvent(event(pointer(ACTION_POINTER_DOWN, 1), 10, 1, 100, 100, 200, 100));
        view.dispatchTouchEvent(event(ACTION_MOVE, 20, 1, 50, 100, 250, 100));
        view.dispatchTouchEvent(event(pointer(ACTION_POINTER_UP, 1), 30, 1, 50, 100, 250, 100));
        view.dispatchTouchEvent(event(ACTION_UP, 40, 1, 50, 100));
        // The pinch draws no stroke.
        assertTrue(strokes.isEmpty());

        // twice as large around (150, 100): the view's 50..250 is the model's 100..200
        draw(0.1f, line(50, 100, 250, 100, 5));
        Stroke s = strokes.get(0);
        assertEquals(100f, s.getPoints().get(0), 0.01f);
        assertEquals(200f, s.getPoints().get(s.getSize() - 2), 0.01f);
        // The width 4 is doubled on screen, so half of it is 4: x runs from 46 to 254 and y from
        // 96 to 104.
        assertEquals(new RectF(46, 96, 254, 104), shown(BLACK));

        // the eraser is mapped the same way: at the view's x = 230, the model's 190
        controller.enableErasingMode(true);
        // The view's x 230 maps to 150 + 80 / 2 = 190 in the model.
        draw(0.1f, line(230, 50, 230, 150, 5));
        assertEquals(2, strokes.size());
        // Cutting 7 before 190 leaves the first piece ending at 183.
        assertEquals(183f, cut(strokes.get(0), true), 0.5f);
    }

    @Test
    public void aDeviceNoteReplacesTheStrokesAndIsShown() {
        start(null);
        draw(0.1f, line(20, 50, 200, 50, 3));
        InkGroup root = new InkGroup(), page = new InkGroup();
        page.addChild(inkStroke(RED, line(10, 10, 100, 10, 4)));
        page.addChild(inkStroke(BLUE, line(10, 300, 100, 300, 4)));
        root.addChild(page);

        // Setting the document drops the stroke drawn before and loads its page's two strokes in
        // order.
        controller.getInkContext().setInkDocument(new InkDocument(root, 0));
        view.invalidate();

        assertEquals(2, strokes.size());
        assertEquals(RED, strokes.get(0).getColor());
        assertEquals(3, strokes.get(1).getStride());
        assertEquals(300f, strokes.get(1).getPoints().get(1), 0f);
        assertTrue(strokes.get(1).getBounds().contains(100, 300));
        // The red line spans x 10 to 100, 90 wide, within the tolerance the widths add.
        assertEquals(90f, shown(RED).width(), 3f);
        assertEquals(300f, shown(BLUE).centerY(), 0.01f);
        // Nothing of the earlier black stroke stays shown.
        assertNull(shown(BLACK));
    }

    /** A stroke as the pad's data processor makes it: a pressure path with a width per point. */
    private static InkStroke inkStroke(int color, float[] xy) {
        // Every point is added at pressure 0.5 and each part is appended. The width range is 1 to
        // 2, so each point gets width 1.5.
        PressurePathBuilder builder = new PressurePathBuilder();
        builder.setNormalizationConfig(0, 1);
        builder.setPropertyConfig(PathBuilder.PropertyName.Width, 1f, 2f, Float.NaN, Float.NaN,
                PathBuilder.PropertyFunction.Power, 1f, false);
        for (int i = 0; i < xy.length; i += 2) {
            PathUtils.Phase phase = i == 0 ? PathUtils.Phase.BEGIN : i == xy.length - 2 ? PathUtils.Phase.END : PathUtils.Phase.MOVE;
            builder.addPathPart(builder.addPoint(phase, xy[i], xy[i + 1], 0.5f), builder.getPathPartSize());
        }
        PathChunk path = new PathChunk();
        builder.getCurrentPathChunk(path);
        InkStroke stroke = new InkStroke();
        stroke.setPath(path.clone());
        stroke.setColor(color);
        // A NaN stroke width makes the stroke use the widths stored per point.
        stroke.setWidth(Float.NaN);
        stroke.setBlendMode(BlendMode.BLENDMODE_NORMAL);
        return stroke;
    }
}
