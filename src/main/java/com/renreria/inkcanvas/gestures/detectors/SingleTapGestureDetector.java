/*
 * Recognizes a quick tap by a single pointer. A DOWN records the point and time; an UP within
 * MAX_DISTANCE and MAX_TIME confirms, while an UP or MOVE outside either limit, or any event with
 * more pointers while the tap is pending, fails it. There is no timer, so a pointer held still is
 * only judged at its next event. detectTouchInput always returns false.
 */
package com.renreria.inkcanvas.gestures.detectors;

import android.view.MotionEvent;
import android.view.View;

import com.renreria.ink.utils.Utils;

public abstract class SingleTapGestureDetector implements GestureDetector {
	private static final double MAX_DISTANCE = 4;
	private static final long MAX_TIME = 150;
	
	private boolean bInProgress;
	
	private float x, y;
	private long ts;
	
	public abstract void onSingleTapConfirmed(MotionEvent event);
	public abstract void onSingleTapFailed(MotionEvent event);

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
                    // A MOVE that stays inside both limits keeps the tap pending.
                    if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
                        float cx = event.getX();
                        float cy = event.getY();
                        long cts = event.getEventTime();
                        double distance = Utils.calcDistance(x, y, cx, cy);
                        long timeDelta = cts - ts;
                        // E.g. a down at t=1000 and an up at t=1120, 3 px away, confirm the tap;
                        // the same up at t=1200 gives 200 ms, over 150, and fails.
                        if ((distance > MAX_DISTANCE) || (timeDelta > MAX_TIME)) {
                            onGestureEnded();
                            onSingleTapFailed(event);
                        }
                        else {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                onGestureEnded();
                                onSingleTapConfirmed(event);
                            }
                        }
                    }
                }
            }
        }
        else {
            if (bInProgress) {
                onGestureEnded();
                onSingleTapFailed(event);
            }
        }
        return false;
    }

	@Override
	public void onGestureEvent(MotionEvent event) {
		//do nothing
	}

    public void onGestureStarted() {
        bInProgress = true;
    }
	
	@Override
	public boolean onGestureStarting() {
		return true;
	}

	@Override
	public void onGestureEnded() {
        bInProgress = false;
	}

}
