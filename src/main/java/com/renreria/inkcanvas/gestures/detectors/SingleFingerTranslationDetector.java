/*
 * Tracks one pointer and reports its movement between events as translation deltas. onTouch starts
 * a gesture on DOWN through tryStartGesture, which saves the current point as the previous one. On
 * MOVE it reads the tracked pointer by id, calls onGestureEvent, which passes the difference from
 * the saved point to onTranslating, and then saves the new point. The tracked pointer's
 * POINTER_UP, an UP or a CANCEL ends the gesture, and stop ends it from outside.
 */
package com.renreria.inkcanvas.gestures.detectors;

import android.view.MotionEvent;
import android.view.View;

public abstract class SingleFingerTranslationDetector implements GestureDetector {
	
	protected boolean bInProgress, bIsStarting;
	/**
	 * pointerId is overwritten on every event with the pointer at the action index, while
	 * translationPtrId keeps the pointer that started the gesture.
	 */
	protected int pointerId;
	private float x, y, prevX, prevY;
	
    protected int translationPtrId;
    
    protected boolean bStylusAllowed = true;

    /**
     * Creates SingleFingerTranslationDetector
     * @param w - canvas width
     * @param h - canvas height
     */
	public SingleFingerTranslationDetector(float w, float h) {
	}
	

	
	@Override
	public void onGestureEvent(MotionEvent event) {
			// E.g. a saved point of (100,50) and a current point of (110,45) give dx 10 and dy -5.
			onTranslating(x - prevX, y - prevY);			
	}
	
	@Override
	public boolean onGestureStarting() {
		return true;
	}

	@Override
	public void onGestureEnded() {
		//empty
	}

    @Override
    public void onGestureStarted() {
        //empty
    }

	/**
	 * 
	 * @return - current x position
	 */
	public float getX() {
		return x;
	}

	/**
	 * 
	 * @return - current y position
	 */
	public float getY() {
		return y;
	}

    public void tryStartGesture(MotionEvent event) {
        if(!bInProgress && event.getPointerCount() == 1) {
            if(onGestureStarting()) {
                translationPtrId = pointerId;
                savePoint();
                onGestureStarted();
                bInProgress = true;
            }
        }
    }

	/**
	 * Saves previous x and y position
	 */
	private void savePoint() {
		prevX = x;
		prevY = y;
	}

	/**
	 * 
	 * @param v - view object
	 * @param event - motion event
	 * @return - true if the event is processed in the detector, false if not
	 */
	public boolean onTouch(View v, MotionEvent event) {
        if(!bStylusAllowed && event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
            return false;
        }

		boolean isProcessed = false;
		int action = event.getAction();

        // For MOVE the action index is 0, so these are the first pointer's values; the MOVE case
        // rereads the tracked pointer by id.
        pointerId = event.getPointerId(event.getActionIndex());
        x = event.getX(event.getActionIndex());
        y = event.getY(event.getActionIndex());

		switch(action & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN: {

                if (!bInProgress)
                    tryStartGesture(event);

                break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
                if ((bInProgress) && (translationPtrId == pointerId)) {
                    bInProgress = false;
                    onGestureEnded();
                    isProcessed = true;
                }

				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
                // Captured before the flag is cleared, so onGestureEnded runs only when a gesture
                // was active.
                boolean bCallGestureEnd = bInProgress;

                bInProgress = false;
                if(bCallGestureEnd){
                    onGestureEnded();
                    isProcessed = true;
                }

                break;
			}

			case MotionEvent.ACTION_MOVE: {
			    if(bInProgress) {
                    if (!GestureDetectorUtils.checkPointer(event, this.translationPtrId)) {
                        break;
                    }

                    int idx = event.findPointerIndex(this.translationPtrId);
                    this.x = event.getX(idx);
                    this.y = event.getY(idx);

                    if(bInProgress){
						onGestureEvent(event);
						// onTranslating may call stop(), which clears bInProgress; then the point
						// is not saved and the event is reported as unprocessed.
						if( bInProgress ){
                            savePoint();
                            isProcessed = true;
                        }
                    }
				}
				
				break;
			}
		}
		
		return isProcessed;
	}
	
	public void stop() {
		if (bInProgress) {
            onGestureEnded();
			bInProgress = false;
		}
	}
	
	public boolean isInProgress() {
		return bInProgress;
	}
	
	/**
	 * 
	 * @param dx
	 * @param dy
	 */
	public abstract void onTranslating(float dx, float dy);
	
}
