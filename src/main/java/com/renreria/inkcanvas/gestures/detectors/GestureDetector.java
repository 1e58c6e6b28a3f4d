package com.renreria.inkcanvas.gestures.detectors;

import android.view.MotionEvent;
import android.view.View;

/**
 * A detector is fed touch events and reports its gesture through the callbacks: onGestureStarting
 * may refuse a start, onGestureStarted and onGestureEnded frame the gesture, and onGestureEvent
 * gets each event in between.
 */
public interface GestureDetector {
	/**
	 * @return - true if the event was consumed by the detector
	 */
	boolean detectTouchInput(View v, MotionEvent event);

	boolean onGestureStarting();

	void onGestureStarted();

	void onGestureEvent(MotionEvent event);

	void onGestureEnded();
}
