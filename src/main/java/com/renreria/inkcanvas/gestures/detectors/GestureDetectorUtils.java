package com.renreria.inkcanvas.gestures.detectors;

import android.view.MotionEvent;

class GestureDetectorUtils {
	/**
	 * @return - true if the event holds the pointer with the given id
	 */
	static boolean checkPointer(MotionEvent event, int pointerId) {
		return event.findPointerIndex(pointerId) >= 0;
	}
}
