package com.ixlevia.telmelix.collage.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Linear layout with custom {@link View.OnTouchListener}
 */
public class ContainerLinearLayout extends LinearLayout implements View.OnTouchListener {
	
	private OnTouchListener touchListener;
	
	public ContainerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the listener that sees each touch event before any child does.
	 */
	public void setTouchListener(OnTouchListener listener) {
		touchListener = listener;
	}

	/**
	 * Returns false so touches passed through this method are never consumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The listener sees each event before any child does, but it cannot change the result. The
		// superclass still decides interception.
		if (touchListener != null) {
			touchListener.onTouch(this, event);
		}
		return super.onInterceptTouchEvent(event);
	}
}
