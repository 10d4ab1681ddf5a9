/*
 * Relative layout that lets one outside listener observe every touch event reaching its intercept
 * step, while dispatch to children carries on unchanged.
 */
package com.ixlevia.telmelix.collage.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Relative layout with custom {@link OnTouchListener}
 *
 */
public class ContainerRelativeLayout extends RelativeLayout implements View.OnTouchListener {
	
	private OnTouchListener touchListener;

	public ContainerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setTouchListener(OnTouchListener touchListener) {
		// Also set as the ordinary touch listener, so it sees events the layout itself handles.
		setOnTouchListener(touchListener);
		this.touchListener = touchListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			// Its return value is ignored.
			touchListener.onTouch(this, event);
		}
		return super.onInterceptTouchEvent(event);
	}
}
