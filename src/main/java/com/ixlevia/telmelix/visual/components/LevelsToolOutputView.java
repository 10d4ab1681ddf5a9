/*
 * Output half of a levels control: two handles on the gradient bar set output low and high on a 0
 * to 255 scale, mapped linearly across the track between the paddings. It uses the touch state and
 * highlight fading from LevelsToolView, with handle numbers 4 and 5. Unlike the input view, each
 * handle is limited only by the track ends, not by the other handle's position.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Locale;

public class LevelsToolOutputView extends LevelsToolView {

    /**
     * Output range ends from 0 to 255, set by setLevels or by dragging.
     */
    private float outputLow;
    private float outputHigh;
    private float lowX;
    private float highX;
	
	public LevelsToolOutputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LevelsToolOutputView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}

	private void updatePositions() {
		lowX = padding + (getWidth() - 2 * padding) * (outputLow / 255);
		highX = padding + (getWidth() - 2 * padding) * (outputHigh / 255);
	}
	
	/**
	 * A touch within padding of the low handle selects it; every other touch selects the high
	 * handle.
	 */
	private void selectHandle(float x) {
		if (x >= lowX - padding && x <= lowX + padding) {
			selectedHandle = 4;
		} else if (x >= highX - padding && x <= highX + padding) {
			selectedHandle = 5;
		} else {
			selectedHandle = 5;
		}	
	}
	
    public void setLevels(float low, float high) {
    	
    	outputLow = low;
    	outputHigh = high;
    	
    	initialized = true;
    	
    	// Positions wait for a real width; otherwise onSizeChanged fills them in.
    	if (getWidth() > 0) {
    		updatePositions();
    	}
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	if (!initialized) {
    	    return;
        }

        if (selectedHandle == 4) {
            canvas.drawCircle(lowX, getHeight() - padding, padding, highlightPaint);
        }
        canvas.drawCircle(lowX, getHeight() - padding, padding / 2.0f, dotPaint);

        if (selectedHandle == 5) {
            canvas.drawCircle(highX, getHeight() - padding, padding, highlightPaint);
        }
        canvas.drawCircle(highX, getHeight() - padding, padding / 2.0f, dotPaint);

        String lowText = String.format(Locale.US, "Output low: %1$s", (int) outputLow);
        String highText = String.format(Locale.US, "Output high: %1$s", (int) outputHigh);

        canvas.drawText(lowText, padding / 2.0f, padding, textPaint);
        // The high label's left edge comes from the width of the widest text, with value 255, so
        // it stays put as the value changes.
        float lBound = getWidth() - textPaint.measureText(String.format(Locale.US, "Output high: %1$s", 255));
        canvas.drawText(highText, lBound - padding / 4.0f, padding, textPaint);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	if (initialized) {
    		updatePositions();
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	float x = event.getX();
    	float y = event.getY();
    	float touchy;
    	
    	requestFocus();
		
		// ACTION_DOWN picks a handle wherever it lands, but only a press in the lower half starts
		// dragging; the method returns true either way, so the rest of the gesture still arrives
		// here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			selectHandle(x);
			touchy = getHeight() >> 1;
			
			// now test if our touch is on the picker
			if (x > 0 && x < getWidth() && y > touchy && y < getHeight()) {
				if (x < padding) {
					touchX = padding;
				} else if (x > getWidth() - padding) {
					touchX = getWidth() - padding;
				} else {
					touchX = x;
				}
				
				dragging = true;
				removeCallbacks(hideRunnable);
				post(showRunnable);
			}			
		}
		// Up or cancel
		else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
	    		event.getAction() == MotionEvent.ACTION_UP) {
   			if (dragging) {
   				dragging = false;
   			}
   			
   			if (touchX < padding) {
   				touchX = padding;
   			} else if (touchX > getWidth() - padding) {
   				touchX = getWidth() - padding;
   			}
    		
    		// clear the highlights
    		removeCallbacks(showRunnable);
    		post(hideRunnable);
		}
    	else if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {
    		
    		touchX = x;
    		if (touchX < padding) {
    			touchX = padding;
    		} else if (touchX > getWidth() - padding) {
    			touchX = getWidth() - padding;
    		}
		}
    	
    	// Values change only while dragging; ACTION_UP clears dragging first, so the final value
    	// is the one from the last press or move. E.g. width 520, padding 10 and touchX 410 give
    	// outputHigh = 255 * 400 / 500 = 204.
    	if (dragging && selectedHandle == 4) {
    		lowX = touchX;
    		outputLow = 255 * (lowX - padding) / (getWidth() - 2 * padding);
    	} else if (dragging && selectedHandle == 5) {
    		highX = touchX;
    		outputHigh = 255 * (highX - padding) / (getWidth() - 2 * padding);
    	}
    	
    	// The listener hears moves, lifts and cancels, including a lift that changed no value.
    	if (listener != null) {
    		if (event.getAction() == MotionEvent.ACTION_UP ||
    			event.getAction() == MotionEvent.ACTION_MOVE ||
    			event.getAction() == MotionEvent.ACTION_CANCEL) {
    			
    			listener.onValueChanged();
    		}
    	}
		
		postInvalidate();
		return true;
    }
    
    public float getOutputLow() {
    	return outputLow;
    }
    
    public float getOutputHigh() {
    	return outputHigh;
    }
}
