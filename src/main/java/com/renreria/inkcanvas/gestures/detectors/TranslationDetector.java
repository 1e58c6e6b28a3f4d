package com.renreria.inkcanvas.gestures.detectors;

import android.view.MotionEvent;

/**
 * Reports the movement of the midpoint between two pointers for each event.
 */
public abstract class TranslationDetector extends TwoFingerGestureDetector {
	
	private float tx = 0.0f;
	private float ty = 0.0f;

    /**
     * Creates TranslationDetector
     * @param w - canvas width
     * @param h - canvas height
     */
	public TranslationDetector(float w, float h) {
		super(w, h);
	}
	
	@Override
	public void onGestureEvent(MotionEvent event) {
		// For example, a midpoint moving from (100,100) to (110,95) gives (10,-5).
		tx = calcMidX() - prevFocusPtX;
		ty = calcMidY() - prevFocusPtY;
		onTranslating(tx, ty);
	}
	
	/**
     * Callback method which is called before gestures are started
     * @return - true if gesture starts else false if gesture cannot be started
     */
	public boolean onGestureStarting() {
		return true;
	}

    /**
     * Callback method which is called after a successful gesture start
     */
    public void onGestureStarted() {}
    /**
     * Callback method which is called after a successful gesture end
     */
    public void onGestureEnded() {}

	/**
	 * 
	 * @param tx 
	 * @param ty
	 */
	public abstract void onTranslating(float tx, float ty);
}
