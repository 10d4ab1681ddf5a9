/*
 * Draws a menu row: an optional square icon with equal margins, centred vertically, and then the
 * label. Behind the label sits a large, blurred and faint copy of the text, and TextView draws the
 * normal text on top of it. Horizontal offsets are skipped when the default locale's language is
 * "ar".
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

public class MenuTextView extends TextView {
	private Bitmap icon;
	private Rect iconBounds;
	private RectF iconRect;
	
	private TextPaint textPaint;
	private boolean isRtl = false;
	
	public MenuTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MenuTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		isRtl = Locale.getDefault().getLanguage().equals("ar");
	}

	private void initTextPaint() {
		if (textPaint == null) {
			textPaint = new TextPaint(getPaint());
			textPaint.setColor(Color.BLACK);
			// The shadow text is 1.8 times the label size. It is blurred with a radius of 3/55 of
			// the label size, which is 3 px at size 55, and drawn at alpha 0x33.
			textPaint.setTextSize(getTextSize() * 1.8f);
			float radius = 3.0f * getTextSize() / 55;
			textPaint.setMaskFilter(new BlurMaskFilter(radius, Blur.NORMAL));
			textPaint.setAlpha(0x33);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The icon is treated as square, with its height used as its width. The margin is (view
		// height - icon) / 2, so 48 and 24 give 12.
		final int iw = icon != null ? icon.getHeight() : 0;
		int startX = Math.round((getMeasuredHeight() - iw) / 2f);

		// skip the horizontal offsets for arabic locales
		if (!isRtl)
			canvas.translate(startX, 0);
		
		if (icon != null) {
			// The top uses the same margin, which centres the icon vertically.
			iconRect.set(0, startX, iw, startX + iw);
			canvas.drawBitmap(icon, iconBounds, iconRect, null);
		}
		if (!isRtl)
			canvas.translate(iw + startX, 0);
		
		initTextPaint();
		// This x is relative to a canvas already moved past the icon and both of its margins.
		startX = Math.round(2 * getTextSize());
		int startY = Math.round((getMeasuredHeight() - getTextSize()) / 2 + textPaint.getTextSize() + 0.1f * textPaint.getTextSize());
		canvas.drawText(getText().toString(), startX, startY, textPaint);
		
		// super draws the real label last, over the shadow.
		super.onDraw(canvas);
	}
	
	public void setIcon(Bitmap icon) {
		this.icon = icon;
		// The bitmap must be non-null. This also allocates iconRect, which onDraw fills on each
		// draw.
		iconBounds = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		iconRect = new RectF(0, 0, 0, 0);
	}
}
