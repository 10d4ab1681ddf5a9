/*
 * Input half of a levels control: three handles on the gradient bar set input low, gamma and input
 * high. Low and high map linearly onto 0 to 255 across the track between the paddings, while gamma
 * decides where its handle sits between them. setLevels stores the values, and positions are
 * computed once a width exists. Touches then move the chosen handle within limits set by the other
 * handles, update its value, notify the listener and redraw.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Locale;

public class LevelsToolInputView extends LevelsToolView {

    private float inputLow;
    private float inputHigh;
    private float gamma;
	private float lowX;
    private float highX;
    private float gammaX;
    /**
     * Drag limits for the handle picked on the last ACTION_DOWN.
     */
    private float minX;
    private float maxX;
	
	public LevelsToolInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LevelsToolInputView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	private void updatePositions() {
		// The track runs from padding to width - padding; e.g. width 520, padding 10 and inputLow
		// 51 give lowX = 10 + 500 * 0.2 = 110.
		lowX = padding + (getWidth() - 2 * padding) * (inputLow / 255);
		highX = padding + (getWidth() - 2 * padding) * (inputHigh / 255);
		updateGammaPosition();
	}
	
	private void updateGammaPosition() {
		// Gamma 0 to 1 places the handle between the low handle and the midpoint; gamma 1 to 9
		// spans the midpoint to the high handle. E.g. lowX 100, highX 300 and gamma 5 give 100 +
		// 100 * 1.5 = 250.
		if (gamma > 1) {
			gammaX = lowX + (highX - lowX) / 2 * (1 + (gamma - 1) / 8);
		} else {
			gammaX = lowX + (highX - lowX) / 2 * gamma;
		}
	}
	
	/**
	 * Anything left of lowX + padding picks the low handle, so low wins when handles overlap; at
	 * or past highX - padding picks high; anything in between picks gamma.
	 */
	private void selectHandle(float x) {
		if (x <= lowX + padding) {
			selectedHandle = 1;
		} else if (x >= highX - padding) {
			selectedHandle = 3;
		} else {
			selectedHandle = 2;
		}	
	}

    public void setLevels(float low, float gamma, float high) {
    	
    	inputLow = low;
    	inputHigh = high;
    	this.gamma = gamma;
    	
    	initialized = true;
    	
    	// Before layout the width is 0, so onSizeChanged computes the positions instead, which is
    	// why initialized is set here.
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

        String gammaText = String.format(Locale.getDefault(), "%.2f", gamma);
        float gammaWidth = textPaint.measureText(gammaText);
        float lowTextWidth = textPaint.measureText(Integer.toString((int) inputLow));
        float highTextWidth = textPaint.measureText(Integer.toString((int) inputHigh));

        float xLabelA = lowX - lowTextWidth / 2;
        canvas.drawText(Integer.toString((int) inputLow), xLabelA, padding, textPaint);
        if (selectedHandle == 1) {
            canvas.drawCircle(lowX, getHeight() - padding, padding, highlightPaint);
        }
        canvas.drawCircle(lowX, getHeight() - padding, padding / 2.0f, dotPaint);

        // The gamma label stays at least 10 px right of the low label and far enough left to leave
        // room before the right padding; the high label is then pushed right of the gamma label.
        float xLabelB = gammaX - gammaWidth / 2;
        float lBoundX = xLabelA + lowTextWidth + 10;
        if (xLabelB < lBoundX) {
            xLabelB = lBoundX;
        } else if (xLabelB > getWidth() - padding - gammaWidth - highTextWidth / 2) {
            xLabelB = getWidth() - padding - gammaWidth - highTextWidth / 2;
        }

        canvas.drawText(gammaText, xLabelB, padding, textPaint);
        if (selectedHandle == 2) {
            canvas.drawCircle(gammaX, getHeight() - padding, padding, highlightPaint);
        }
        canvas.drawCircle(gammaX, getHeight() - padding, padding / 2.0f, dotPaint);

        float xLabelC = highX - highTextWidth / 2;
        float lBoundXC = xLabelB + gammaWidth + 10;
        if (xLabelC < lBoundXC) {
            xLabelC = lBoundXC;
        }
        canvas.drawText(Integer.toString((int) inputHigh), xLabelC, padding, textPaint);
        if (selectedHandle == 3) {
            canvas.drawCircle(highX, getHeight() - padding, padding, highlightPaint);
        }
        canvas.drawCircle(highX, getHeight() - padding, padding / 2.0f, dotPaint);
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
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only the lower half of the view, where the handles sit, starts a drag; returning
			// false drops the rest of the gesture.
			if (!(x > 0 && x < getWidth() && y > (getHeight() >> 1) && y < getHeight())) {
				return false;
			}
			selectHandle(x);
			// Low moves from the left padding up to the high handle, high from the low handle to
			// the right padding, gamma only between the two.
			if (selectedHandle == 1) {
				minX = padding;
				maxX = highX;
			} else if (selectedHandle == 3) {
				minX = lowX;
				maxX = getWidth() - padding;
			} else if (selectedHandle == 2) {
				minX = lowX;
				maxX = highX;
			}
			
			touchy = getHeight() >> 1;
			
			// now test if our touch is on the picker
			if (x > 0 && x < getWidth() && y > touchy && y < getHeight()) {
				if (x < minX) {
					touchX = minX;
				} else {
					touchX = Math.min(x, maxX);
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
   			
   			if (touchX < minX) {
   				touchX = minX;
   			} else if (touchX > maxX) {
   				touchX = maxX;
   			}
    		
    		// clear the highlights
    		removeCallbacks(showRunnable);
    		post(hideRunnable);
		}
    	else if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {   		

    		touchX = x;
    		if (touchX < minX) {
    			touchX = minX;
    		} else if (touchX > maxX) {
    			touchX = maxX;
    		}
    	}
        
		// Runs for every handled action, including ACTION_DOWN, so a press alone moves the handle
		// to the touch point. This inverts updatePositions; e.g. touchX 260 on a 500 px track
		// starting at 10 gives inputLow = 255 * 250 / 500 = 127.5.
		if (selectedHandle == 1) {
			lowX = touchX;
			inputLow = 255 * (lowX - padding) / (getWidth() - 2 * padding);
			// Moving an end handle keeps gamma unchanged and shifts the gamma handle to match.
			updateGammaPosition();
		} else if (selectedHandle == 3) {
			highX = touchX;			
			inputHigh = 255 * (highX - padding) / (getWidth() - 2 * padding);
			updateGammaPosition();
		} else if (selectedHandle == 2) {
			gammaX = touchX;
			// Inverts updateGammaPosition: right of the midpoint maps to 1 to 9, left of it to 0
			// to 1.
			if (gammaX > lowX + (highX - lowX) / 2) {
				gamma = 1 + (8 * (gammaX - (lowX + (highX - lowX) / 2)) / ( (highX - lowX) / 2) );
			} else {
				gamma = (gammaX - lowX) / (((highX - lowX) / 2));
			}
		}
		
		if (listener != null) {
			// ACTION_DOWN does not notify; only moves, lifts and cancels do.
			if (event.getAction() == MotionEvent.ACTION_UP ||
				event.getAction() == MotionEvent.ACTION_MOVE ||
				event.getAction() == MotionEvent.ACTION_CANCEL) {
				
				listener.onValueChanged();
			}
		}
		
		postInvalidate();
		return true;
    }
    
    public float getInputLow() {
		return inputLow;
	}
    
    public float getInputHigh() {
    	return inputHigh;
    }
    
    public float getGamma() {
		return gamma;
	}
}
