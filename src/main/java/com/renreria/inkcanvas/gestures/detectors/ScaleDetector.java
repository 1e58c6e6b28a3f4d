package com.renreria.inkcanvas.gestures.detectors;

import android.view.MotionEvent;

public abstract class ScaleDetector extends TwoFingerGestureDetector {
	private double scaleFactor = 1.0;
	protected double sf;

    /**
     * Creates ScaleDetector
     * @param w - canvas width
     * @param h - canvas height
     */

	public ScaleDetector(float w, float h) {
		super(w, h);
	}

    public boolean onGestureStarting() {
        return true;
    }
    public void onGestureStarted() {}

	/**
	 * 
	 * @return - double scaling factor
	 */
	protected double getScaleFactor() {
		return scaleFactor;
	}

	protected double getSf() {
		return sf;
	}

	@Override
	public void onGestureEvent(MotionEvent event) {
		double distance = calcDistance();

		// With no previous distance, 1.0 is reported rather than dividing by zero.
		if(prevDistance == 0.0){
			sf = 1.0;
		}
		else {
			// Relative to the previous event, e.g. a spread from 200 to 220 px gives 1.1.
			sf = (distance / prevDistance);
		}

		onScaling(sf,getStartFocusPtX(), getStartFocusPtY());
	}
	
	/**
	 * 
	 * @param sf - scaling factor relative to the previous event
	 * @param pivotX
	 * @param pivotY
	 */
	public abstract void onScaling(double sf, float pivotX, float pivotY);
}
