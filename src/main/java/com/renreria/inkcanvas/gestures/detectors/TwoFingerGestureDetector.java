package com.renreria.inkcanvas.gestures.detectors;

import android.view.MotionEvent;
import android.view.View;

import com.renreria.ink.utils.Utils;

/**
 * Follows the first two pointers down. A second pointer going down starts the gesture, every move
 * of the pair is one gesture event, and lifting either pointer (or cancel) ends it. Subclasses
 * read the current positions (fX, fY for the first pointer, sX, sY for the second) against those
 * of the previous event (prevFX... and prevDistance, prevFocusPtX/Y, the midpoint).
 */
public abstract class TwoFingerGestureDetector implements GestureDetector {

	protected float fX, fY, sX, sY;
	protected float prevFX, prevFY, prevSX, prevSY;
	protected double prevDistance;
	protected float prevFocusPtX, prevFocusPtY;

	private float startFocusPtX, startFocusPtY;
	private int firstPtrId, secondPtrId;
	private boolean bInProgress;

	/**
	 * @param w - canvas width
	 * @param h - canvas height
	 */
	public TwoFingerGestureDetector(float w, float h) {
	}

	@Override
	public boolean detectTouchInput(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				if (!bInProgress && event.getPointerCount() == 2 && onGestureStarting()) {
					firstPtrId = event.getPointerId(0);
					secondPtrId = event.getPointerId(1);
					readPointers(event);
					savePointers();
					startFocusPtX = prevFocusPtX;
					startFocusPtY = prevFocusPtY;
					bInProgress = true;
					onGestureStarted();
					return true;
				}
				return bInProgress;

			case MotionEvent.ACTION_MOVE:
				if (bInProgress && GestureDetectorUtils.checkPointer(event, firstPtrId)
						&& GestureDetectorUtils.checkPointer(event, secondPtrId)) {
					readPointers(event);
					onGestureEvent(event);
					savePointers();
					return true;
				}
				return bInProgress;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (bInProgress) {
					int id = event.getPointerId(event.getActionIndex());
					if (id == firstPtrId || id == secondPtrId
							|| event.getActionMasked() != MotionEvent.ACTION_POINTER_UP) {
						bInProgress = false;
						onGestureEnded();
					}
					return true;
				}
				return false;
		}
		return false;
	}

	private void readPointers(MotionEvent event) {
		int f = event.findPointerIndex(firstPtrId);
		int s = event.findPointerIndex(secondPtrId);
		fX = event.getX(f);
		fY = event.getY(f);
		sX = event.getX(s);
		sY = event.getY(s);
	}

	private void savePointers() {
		prevFX = fX;
		prevFY = fY;
		prevSX = sX;
		prevSY = sY;
		prevDistance = calcDistance();
		prevFocusPtX = calcMidX();
		prevFocusPtY = calcMidY();
	}

	/**
	 * @return - current distance between the two pointers
	 */
	protected double calcDistance() {
		return Utils.calcDistance(fX, fY, sX, sY);
	}

	protected float calcMidX() {
		return (fX + sX) / 2f;
	}

	protected float calcMidY() {
		return (fY + sY) / 2f;
	}

	/**
	 * @return - x of the pointers' midpoint when the gesture started
	 */
	public float getStartFocusPtX() {
		return startFocusPtX;
	}

	public float getStartFocusPtY() {
		return startFocusPtY;
	}
}
