/*
 * A RelativeLayout whose ripple effect is handled by PressRippleHelper: the ripple is painted
 * after the children, and every touch event goes to the helper.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RevealRelativeLayout extends RelativeLayout {
	private PressRippleHelper revealHelper;
	
	public RevealRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHelper();
	}

	public RevealRelativeLayout(
			Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHelper();
	}
	
	private void initHelper() {
		revealHelper = new PressRippleHelper(this);		
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the ripple appears on top of them.
		revealHelper.drawRipple(canvas);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// super.dispatchTouchEvent is not called here, so children get touches only through the
		// helper.
		return revealHelper.onRippleTouch(event);
	}
}
