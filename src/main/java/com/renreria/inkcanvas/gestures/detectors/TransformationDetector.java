/*
 * Computes scale, translation and rotation from the same two-finger event and reports them in one
 * onTransforming call, all about the start focus point as pivot.
 */
package com.renreria.inkcanvas.gestures.detectors;

import android.view.MotionEvent;

public abstract class TransformationDetector extends TwoFingerGestureDetector {

    protected double sf;
    protected double angle = 0;

    private double scaleFactor = 1.0f;

    private float tx = 0.0f;
    private float ty = 0.0f;

    /**
     * Creates transformation detector for touch events
     * @param w - canvas width
     * @param h - canvas height
     */
    public TransformationDetector(float w, float h) {
        super(w, h);
    }

    public boolean onGestureStarting() {
        return true;
    }
    public void onGestureStarted() {}

    protected double getScaleFactor() {
        return scaleFactor;
    }
    protected double getSf() {
        return sf;
    }

    @Override
    public void onGestureEvent(MotionEvent event) {
        double distance = calcDistance();

        // With no previous distance the factor is 1, which avoids dividing by zero; otherwise,
        // e.g., a distance of 150 over a previous 100 gives 1.5.
        if(prevDistance == 0.0){
            sf = 1.0;
        }
        else {
            sf = (distance / prevDistance);
        }

        // Translation is the current calcMidX/calcMidY value minus the previous focus point.
        tx = calcMidX() - prevFocusPtX;
        ty = calcMidY() - prevFocusPtY;

        double nowAngle = Math.atan2(fY - sY, fX - sX);
        double prevAngle = Math.atan2(prevFY - prevSY, prevFX - prevSX);

        angle = nowAngle - prevAngle;

        float pivotX = getStartFocusPtX();
        float pivotY = getStartFocusPtY();

        onTransforming(sf, tx, ty, (float)Math.toDegrees(angle), pivotX, pivotY);
    }

    public abstract void onTransforming(double sf, float transX, float transY,
            float degrees, float pivotX, float pivotY);
}
