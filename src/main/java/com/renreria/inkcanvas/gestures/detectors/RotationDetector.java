/*
 * Turns two-finger motion into a per-event rotation: the angle of the line from (sX,sY) to (fX,fY)
 * minus the same angle from the prev fields, converted to degrees, is passed to onRotating with
 * the start focus point as pivot.
 */
package com.renreria.inkcanvas.gestures.detectors;

import android.view.MotionEvent;

public abstract class RotationDetector extends TwoFingerGestureDetector {
	
	protected double angle = 0.0;

    /**
     * Creates RotationDetector
     * @param w - canvas width
     * @param h - canvas height
     */
	public RotationDetector(float w, float h) {
		super(w, h);
	}

    public boolean onGestureStarting() {
        return true;
    }
    public void onGestureStarted() {}

	@Override
	public void onGestureEvent(MotionEvent event) {
        double nowAngle = Math.atan2(fY - sY, fX - sX);
        double prevAngle = Math.atan2(prevFY - prevSY, prevFX - prevSX);

        angle = nowAngle - prevAngle;

        onRotating((float)Math.toDegrees(angle), getStartFocusPtX(), getStartFocusPtY());
	}
	
	public abstract void onRotating(float degrees, float pivotX, float pivotY);
	
}
