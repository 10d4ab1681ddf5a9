/*
 * A LinearLayout whose ripple effect is handled by PressRippleHelper, as RevealRelativeLayout
 * does for a RelativeLayout: the ripple is painted after the children, and every touch event goes
 * to the helper.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class RippleLinearLayout extends LinearLayout {
	private PressRippleHelper revealHelper;

	public RippleLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		revealHelper = new PressRippleHelper(this);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		revealHelper.drawRipple(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return revealHelper.onRippleTouch(event);
	}
}
