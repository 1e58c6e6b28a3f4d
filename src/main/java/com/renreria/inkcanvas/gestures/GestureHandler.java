package com.renreria.inkcanvas.gestures;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Takes the touch input before inking; a consumed event changes the canvas transformation, whose
 * inverse maps view coordinates back to the model.
 */
public interface GestureHandler {
	/**
	 * @return - true if the event was consumed as a gesture
	 */
	boolean processTouchInput(View v, MotionEvent e);

	Matrix getInverseMatrix();
}
