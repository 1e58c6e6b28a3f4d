package com.renreria.inkcanvas;

import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * Builds touch events as the screen delivers them.
 */
public final class Touch {
    /**
     * An event at time t with the pointers at (x, y) pairs of xy, ids 0, 1..., all with one pressure.
     */
    public static MotionEvent event(int action, long t, float pressure, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = pressure;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(0, t, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * The pointer action (POINTER_DOWN / POINTER_UP) of the pointer at index.
     */
    public static int pointer(int action, int index) {
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }
}
