/*
 * Reports a long press on a single pointer with a Handler timer. A DOWN records the point and
 * posts a runnable for MIN_TIME ms, and later events can end the press as failed while it is in
 * progress; the runnable confirms it if nothing ended it first. onGestureEnded clears the flag and
 * removes the pending runnable, so each press gets one outcome. detectTouchInput always returns
 * false and does not consume events.
 */
package com.renreria.inkcanvas.gestures.detectors;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.renreria.ink.utils.Logger;
import com.renreria.ink.utils.Utils;

/**
 * A single pointer held for MIN_TIME ms confirms. Moving more than MAX_DISTANCE from the down
 * point, lifting, a cancel, or adding a pointer fails the press.
 */
public abstract class LongPressGestureDetector implements GestureDetector {
	private static final double MAX_DISTANCE = 10;
	private static final long MIN_TIME = 700;
	private static final Logger logger = new Logger(LongPressGestureDetector.class);
	
	private boolean bInProgress;
	
	private float x, y;
	private long ts;
	private float lastX, lastY;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the detector, and
	 * that thread runs longPressRunnable.
	 */
	private Handler handler = new Handler();
	
	public abstract void onLongPressConfirmed(float x, float y);
	public abstract void onLongPressFailed(float x, float y);
	
	@Override
	public boolean detectTouchInput(View v, MotionEvent event) {
		if (event.getPointerCount() == 1) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x = event.getX();
				y = event.getY();
				ts = event.getEventTime();
				onGestureStarted();	
			} 
			else {
				if (bInProgress) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						lastX = event.getX();
						lastY = event.getY();
						double distance = Utils.calcDistance(x, y, lastX, lastY);
						// E.g. a down at (0,0) and a move to (8,8) give about 11.3, over 10, so
						// the press fails.
						if ((distance > MAX_DISTANCE)) {
							onGestureEnded();
							onLongPressFailed(lastX, lastY);
						}
					}
					else
						if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							onGestureEnded();
							onLongPressFailed(lastX, lastY);
						}
				}
			}
		}
		else {
			if (bInProgress) {
				onGestureEnded();
				onLongPressFailed(x, y);
			}
		}
		return false;
	}

	@Override
	public void onGestureEvent(MotionEvent event) {
		//do nothing
	}
	
	// Fires after MIN_TIME; confirms the long press unless the pointer moved too far
	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			if (bInProgress) {
				// lastX and lastY are reset to 0 at start, so a press with no recorded move skips
				// the distance check and confirms.
				if(lastX > 0 && lastY > 0 && Utils.calcDistance(x, y, lastX, lastY) > MAX_DISTANCE) {
					onGestureEnded();	
					onLongPressFailed(lastX, lastY);
				}
				else {
					onGestureEnded();	
					onLongPressConfirmed(x,y);
				}
			}
		}
	};

	@Override
	public void onGestureStarted() {
		bInProgress = true;
		lastX = 0;
		lastY = 0;
		
		// Removing first makes a new DOWN restart the 700 ms window instead of leaving an older
		// timer pending.
		handler.removeCallbacks(longPressRunnable);
		handler.postDelayed(longPressRunnable, MIN_TIME);
	}

	@Override
	public boolean onGestureStarting() {
		return true;
	}

	@Override
	public void onGestureEnded() {
		bInProgress = false;
		
		handler.removeCallbacks(longPressRunnable);
	}

}
