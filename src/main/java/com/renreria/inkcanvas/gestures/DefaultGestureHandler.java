/*
 * Keeps a canvas transformation matrix and its inverse up to date from two-finger gestures. The
 * constructor builds an anonymous TransformationDetector sized from the view, and
 * processTouchInput passes touch events to it. Each onTransforming callback applies rotation, then
 * scaling, then translation to mx as post-operations, each only if enabled and only within the
 * limits given to the enable methods, and then recomputes mxInv. All three transforms start
 * disabled, so until an enable method is called a gesture leaves mx unchanged.
 */
package com.renreria.inkcanvas.gestures;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.renreria.inkcanvas.gestures.detectors.TransformationDetector;

public class DefaultGestureHandler implements GestureHandler {
	private static final float INITIAL_TRANSLATION_FACTOR  	= 0.0f;
	private static final float INITIAL_SCALING_FACTOR  		= 1.0f;
	private static final float INITIAL_ROTATION_DEGREES  	= 0.0f;
	
	private float minScalingFactor;
	private float maxScalingFactor;
	private float maxTranslationX;
	private float maxTranslationY;
	private float maxRotation;
	
	//Current canvas scale
	private float currentScalingFactor = INITIAL_SCALING_FACTOR;

	//Delta scale
	private float deltaScalingFactor;

	//Current canvas translation
	private float currentTranslationX = INITIAL_TRANSLATION_FACTOR;
	private float currentTranslationY = INITIAL_TRANSLATION_FACTOR;
	private float currentRotation = INITIAL_ROTATION_DEGREES;
	
	//Flags to track which transformations are enabled or not
	private boolean bScale = false;
	private boolean bTranslate = false;
	private boolean bRotate = false;

	//Matrices used for the canvas transformations
	private Matrix mx = new Matrix();
	private Matrix mxInv = new Matrix();
	
	//MultiTouch detector used for processing touch input
	private TransformationDetector transformationDetector;
	
	//Buffer for matrix values
	float[] mxValues = new float[9];

	
	public DefaultGestureHandler(View v) {
		// Width and height are read once here, so later size changes of the view do not reach the
		// detector.
		final int w = v.getWidth();
		final int h = v.getHeight();
		
		transformationDetector = new TransformationDetector(w, h) {
			
			@Override
			public void onTransforming(double sf, float tx, float ty, float angle, float pivotX, float pivotY) {
					if (bRotate) {
						currentRotation += angle;
						if (currentRotation < -180) {
							currentRotation += 360;
						}
						if (currentRotation > 180) {
							currentRotation -= 360;
						}
						// A step that would pass ±maxRotation is undone and applied as zero, e.g.
						// max 45, current 40 and angle 10 give 50, so current goes back to 40 and
						// postRotate turns by 0.
						if (currentRotation > maxRotation) {
							currentRotation -= angle;
							angle = 0;
						} else
							if (currentRotation < -maxRotation) {
								currentRotation -= angle;
								angle = 0;
							}
						
						mx.postRotate(angle, pivotX, pivotY);
					}
					
					
					if(bScale) {
						deltaScalingFactor = (float) sf;
						
						// The step is shrunk so the total lands exactly on the bound, e.g. current
						// 2, min 0.5 and sf 0.2 would give 0.4, so delta becomes 0.25 and current
						// becomes 0.5.
						if(deltaScalingFactor < 1.0f && currentScalingFactor * deltaScalingFactor < minScalingFactor) {
							deltaScalingFactor = minScalingFactor / currentScalingFactor;
						}
						else
							if(deltaScalingFactor > 1.0f && currentScalingFactor * deltaScalingFactor >= maxScalingFactor) {
						deltaScalingFactor = maxScalingFactor / currentScalingFactor;
					}		
					
					currentScalingFactor = currentScalingFactor * deltaScalingFactor;
					
					mx.postScale(deltaScalingFactor, deltaScalingFactor, pivotX, pivotY);
				}

				if(bTranslate) {	
					currentTranslationX = currentTranslationX + tx;
					currentTranslationY = currentTranslationY + ty;
					
					if((currentTranslationX > maxTranslationX)) {
						currentTranslationX -= tx;
						// The whole step on this axis is dropped, e.g. max 100, current 90, tx 20
						// keeps current 90 and no move.
						tx = 0;
					}
					else
						if(currentTranslationX < - maxTranslationX) {
							currentTranslationX -= tx;
							tx = 0;
						}

					// Same rule as X: a step that would leave ±maxTranslationY is dropped whole.
					if((currentTranslationY > maxTranslationY)) {
						currentTranslationY -= ty;
						ty = 0;
					}
					else
						if(currentTranslationY < -maxTranslationY) {
							currentTranslationY -= ty;
							ty = 0;
						}

					mx.postTranslate(tx, ty);
				}

				// Recomputed after every callback, even with all transforms off, so mxInv follows
				// mx; if mx cannot be inverted, Matrix.invert leaves mxInv as it was.
				mx.invert(mxInv);
			}

			@Override
			public void onGestureEnded() {
			}
		};
	}
	
	public boolean processTouchInput(View v, MotionEvent e) {
		return transformationDetector.detectTouchInput(v, e);
	}
	
	/**
	 * Returns the live instance, so callers see later gesture updates, and any change they make
	 * alters the handler's state.
	 */
	public Matrix getMatrix() {
		return mx;
	}
	
	public Matrix getInverseMatrix() {
		return mxInv;
	}
	
	/**
	 * The limits apply to the accumulated factor, which starts at 1 and is the product of all
	 * accepted steps; disabling keeps that factor, so re-enabling continues from it.
	 */
	public void enableCanvasScaling(float min , float max) {
		bScale = true;
		minScalingFactor = min;
		maxScalingFactor = max;
	}
	
	public void disableCanvasScaling() {
		bScale = false;
	}
	
	public void enableCanvasTranslation(float maxXTranslation, float maxYTranslation) {
		bTranslate = true;
		this.maxTranslationX = maxXTranslation;
		this.maxTranslationY = maxYTranslation;
	}
	
	public void disableCanvasTranslation() {
		bTranslate = false;
	}
	
	public void enableCanvasRotation(float maxRotation) {
		bRotate = true;
		this.maxRotation = maxRotation;
	}
	
	public void disableCanvasRotation() {
		bRotate = false;
	}
}
