/*
 * Drives DefaultGestureHandler and the long-press, single-finger translation and single-tap
 * detectors with MotionEvents built by Touch.event under Robolectric. The handler is checked
 * through its canvas Matrix, by where the matrix sends sample points; the detectors are checked by
 * the callbacks they append to a list. Each test enables the transforms it needs with their
 * limits, puts down two pointers, then sends moves through touch, which stamps rising event times.
 * Pinch, pan and rotation are checked on their own, at their limits, and against one-finger
 * gestures that must leave the matrix alone.
 */
package com.renreria.inkcanvas.gestures;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static com.renreria.inkcanvas.Touch.event;
import static com.renreria.inkcanvas.Touch.pointer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.renreria.inkcanvas.gestures.detectors.LongPressGestureDetector;
import com.renreria.inkcanvas.gestures.detectors.SingleFingerTranslationDetector;
import com.renreria.inkcanvas.gestures.detectors.SingleTapGestureDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultGestureHandlerTest {
    private DefaultGestureHandler handler;
    /**
     * Event time in milliseconds, shared by every touch call of a test; JUnit builds a new
     * instance per test, so it starts at 0 and the first event is stamped 10.
     */
    private long t;

    @Before
    public void setUp() {
        // Robolectric's application supplies the Context a View needs off-device.
        handler = new DefaultGestureHandler(new View(RuntimeEnvironment.getApplication()));
    }

    /**
     * Advances the clock 10 ms before each event so times strictly rise, and returns the handler's
     * answer, which the tests read as whether it took the event.
     */
    private boolean touch(int action, float... xy) {
        return handler.processTouchInput(null, event(action, t += 10, 1, xy));
    }

    /**
     * mapPoints rewrites the array in place; the 0.01 tolerance absorbs float error from the
     * trigonometry.
     */
    private static void assertMaps(Matrix mx, float x, float y, float toX, float toY) {
        float[] p = {x, y};
        mx.mapPoints(p);
        assertArrayEquals(new float[] {toX, toY}, p, 0.01f);
    }

    @Test
    public void pinchPanAndRotateTransformTheCanvas() {
        // Limits wide enough that none of the steps below reaches them.
        handler.enableCanvasScaling(0.5f, 4f);
        handler.enableCanvasTranslation(1000, 1000);
        handler.enableCanvasRotation(180);
        // One finger down is not taken by the handler; the second pointer is, and starts the
        // two-finger gesture.
        assertFalse(touch(ACTION_DOWN, 100, 100));
        assertTrue(touch(pointer(ACTION_POINTER_DOWN, 1), 100, 100, 200, 100));

        // pinch: twice as far apart around the same midpoint (150, 100)
        assertTrue(touch(ACTION_MOVE, 50, 100, 250, 100));
        // Scale 2 about (150, 100): 150 + 2 * (200 - 150) = 250, while y stays at 100.
        assertMaps(handler.getMatrix(), 200, 100, 250, 100);
        // pan: both fingers move by (10, 20)
        touch(ACTION_MOVE, 60, 120, 260, 120);
        // The earlier result shifted by the pan: (250, 100) + (10, 20).
        assertMaps(handler.getMatrix(), 200, 100, 260, 120);
        // rotate: the fingers turn a quarter clockwise; the pivot is where the gesture started
        touch(ACTION_MOVE, 160, 20, 160, 220);
        // Turning (260, 120) by 90 degrees about (150, 100): offset (110, 20) becomes (-20, 110),
        // giving (130, 210); the midpoint stays at (160, 120), so no pan is added.
        assertMaps(handler.getMatrix(), 200, 100, 130, 210);
        // The inverse must undo the whole transform, sending the result back to its source.
        assertMaps(handler.getInverseMatrix(), 130, 210, 200, 100);

        // lifting a finger ends the gesture; the last finger's lift is left to inking
        assertTrue(touch(pointer(ACTION_POINTER_UP, 1), 160, 20, 160, 220));
        assertFalse(touch(ACTION_UP, 160, 20));
    }

    @Test
    public void transformationsStopAtTheirLimits() {
        handler.enableCanvasScaling(0.5f, 1.5f);
        handler.enableCanvasTranslation(5, 5);
        handler.enableCanvasRotation(45);
        touch(ACTION_DOWN, 100, 100);
        touch(pointer(ACTION_POINTER_DOWN, 1), 100, 100, 200, 100);

        touch(ACTION_MOVE, 50, 100, 250, 100);
        // The doubling pinch is clamped to the 1.5 maximum: 150 + 1.5 * 50 = 225.
        assertMaps(handler.getMatrix(), 200, 100, 225, 100);
        // a step past the translation or the rotation limit is dropped
        touch(ACTION_MOVE, 50, 130, 250, 130);
        // The previous move panned 30 down against a limit of 5; this one turns the fingers 90
        // degrees about the same midpoint (150, 130) against a limit of 45, so the matrix keeps
        // only the clamped pinch.
        touch(ACTION_MOVE, 150, 30, 150, 230);
        assertMaps(handler.getMatrix(), 200, 100, 225, 100);

        // and with scaling disabled, a pinch changes nothing
        handler.disableCanvasScaling();
        // Vertical like the previous event and about the same midpoint (150, 130), so only the
        // spread changes, from 200 to 100.
        touch(ACTION_MOVE, 150, 80, 150, 180);
        assertMaps(handler.getMatrix(), 200, 100, 225, 100);
    }

    /** Both fingers half apart around (115, 100), the first one at deg degrees. */
    private void pair(double deg, float half) {
        // c and s are the first finger's offset from the centre; the second finger gets the
        // opposite offset, so the midpoint stays at (115, 100) and the spread is 2 * half.
        float c = half * (float) Math.cos(Math.toRadians(deg)), s = half * (float) Math.sin(Math.toRadians(deg));
        touch(ACTION_MOVE, 115 + c, 100 + s, 115 - c, 100 - s);
    }

    @Test
    public void aStepPastALimitIsDroppedAndTheWayBackStaysWithinTheOtherLimit() {
        handler.enableCanvasTranslation(50, 50);
        handler.enableCanvasRotation(45);
        touch(ACTION_DOWN, 200, 100);
        // Fingers 100 apart around (150, 100), the first on the right, at angle 0 as pair measures
        // it.
        touch(pointer(ACTION_POINTER_DOWN, 1), 200, 100, 100, 100);
        // pan 40, then 20 more (dropped), then back 95: 40 - 95 is past -50
        touch(ACTION_MOVE, 240, 100, 140, 100);
        // The total would be 60 against a limit of 50, so this step is dropped and the pan stays
        // 40.
        touch(ACTION_MOVE, 260, 100, 160, 100);
        // The 95 is counted from the previous event (midpoint 210 to 115), not from where the
        // canvas stopped, so 40 - 95 = -55 passes -50 and this step is dropped too.
        touch(ACTION_MOVE, 165, 100, 65, 100);
        // Only the first 40-pixel pan survived, so the origin lands at (40, 0).
        assertMaps(handler.getMatrix(), 0, 0, 40, 0);
        // turn 40, then 10 more (dropped), then back 88: 40 - 88 is past -45
        pair(40, 50);
        // The midpoint is already (115, 100), so these steps only turn; 50 degrees in all would
        // pass 45.
        pair(50, 50);
        // -38 is 88 degrees back from the last event's 50.
        pair(-38, 50);
        // a pinch to a tenth from three times the size stops at the minimum
        handler.enableCanvasScaling(0.5f, 4f);
        // The spread triples from 100 to 300 at the same angle, so the scale becomes 3.
        pair(-38, 150);
        // A tenth of 3 would be 0.3, below the 0.5 minimum, so the scale is clamped to 0.5 rather
        // than the step dropped.
        pair(-38, 15);
        float[] v = {1, 0};
        handler.getMatrix().mapVectors(v);
        // The mapped unit x vector, which ignores translation, points along the surviving
        // 40-degree turn.
        assertEquals(40, Math.toDegrees(Math.atan2(v[1], v[0])), 0.1);
        // For a rotation-and-scale matrix, mapRadius of 1 is the scale itself.
        assertEquals(0.5f, handler.getMatrix().mapRadius(1), 0.001f);
    }

    @Test
    public void aCancelEndsTheOneFingerGestures() {
        final List<String> seen = new ArrayList<>();
        // Both detectors append to seen, so the order of their callbacks across detectors can be
        // asserted.
        LongPressGestureDetector press = new LongPressGestureDetector() {
            public void onLongPressConfirmed(float x, float y) { seen.add("press"); }
            public void onLongPressFailed(float x, float y) { seen.add("no press"); }
        };
        SingleFingerTranslationDetector drag = new SingleFingerTranslationDetector(0, 0) {
            public boolean detectTouchInput(View v, MotionEvent e) { return onTouch(v, e); }
            public void onTranslating(float dx, float dy) { seen.add("drag " + dx); }
        };
        // The same down, move and cancel, at 0, 10 and 20 ms, go to both detectors.
        for (MotionEvent e : new MotionEvent[] {event(ACTION_DOWN, 0, 1, 100, 100),
                event(ACTION_MOVE, 10, 1, 105, 100), event(ACTION_CANCEL, 20, 1, 105, 100)}) {
            press.detectTouchInput(null, e);
            drag.detectTouchInput(null, e);
        }
        // Runs past any pending long-press delay; the expected list shows no press confirmed after
        // the cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // A fresh down at x 20: the drag must measure from here, 30 - 20 = 10, not from the
        // cancelled gesture's 105.
        drag.detectTouchInput(null, event(ACTION_DOWN, 30, 1, 20, 100));
        drag.detectTouchInput(null, event(ACTION_MOVE, 40, 1, 30, 100));
        assertEquals(Arrays.asList("drag 5.0", "no press", "drag 10.0"), seen);
    }

    @Test
    public void tapAndLongPressAreLeftToTheirDetectorsAndKeepTheTransform() {
        // Scaling is on, yet one-finger input must leave the matrix alone.
        handler.enableCanvasScaling(0.5f, 4f);
        final List<String> seen = new ArrayList<>();
        SingleTapGestureDetector tap = new SingleTapGestureDetector() {
            public void onSingleTapConfirmed(MotionEvent event) { seen.add("tap"); }
            public void onSingleTapFailed(MotionEvent event) { seen.add("no tap"); }
        };
        LongPressGestureDetector press = new LongPressGestureDetector() {
            public void onLongPressConfirmed(float x, float y) { seen.add("press " + x); }
            public void onLongPressFailed(float x, float y) { seen.add("no press"); }
        };
        // Parallel arrays, one event per index; -1 in times and actions marks a 700 ms pause
        // instead of an event.
        long[] times = {0, 100, 1000, 1300, 2000, -1, 3000, 5000, 5050};
        int[] actions = {ACTION_DOWN, ACTION_UP, ACTION_DOWN, ACTION_UP, ACTION_DOWN, -1, ACTION_UP, ACTION_DOWN, ACTION_MOVE};
        float[] xs = {100, 101, 100, 100, 100, 0, 100, 100, 130};
        for (int i = 0; i < times.length; i++) {
            if (actions[i] < 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
                continue;
            }
            // y is always 100; only x varies, and the last move lies 30 pixels from its down.
            MotionEvent e = event(actions[i], times[i], 1, xs[i], 100);
            // Neither the handler nor either detector takes any of these one-finger events.
            assertFalse(handler.processTouchInput(null, e));
            assertFalse(tap.detectTouchInput(null, e));
            assertFalse(press.detectTouchInput(null, e));
        }

        // Read per event with the tap detector first: tap and no press for the quick up, no tap
        // and no press for the 300 ms hold, the press at x 100 during the pause, no tap for its
        // up, and no tap and no press for the 30-pixel move.
        assertEquals(Arrays.asList("tap", "no press", "no tap", "no press", "press 100.0", "no tap", "no tap", "no press"), seen);
        assertTrue(handler.getMatrix().isIdentity());
    }
}
