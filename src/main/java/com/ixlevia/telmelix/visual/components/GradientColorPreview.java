/*
 * Draws a plain view and, while the public highlighted flag is set, outlines its whole drawing
 * area with a stroke in the primary color.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevia.telmelix.core.AppCore;

import app.resources.ColorRes2;
import app.resources.DimenRes;

public class GradientColorPreview extends View {
	private static final int borderColor;
	private static final int borderWidth;
	/**
	 * The border paint and rectangle are static, built once from the application context and
	 * shared by every instance; onDraw refills drawingRect instead of allocating one per frame.
	 */
	private static Paint borderPaint;
	private static Rect drawingRect;
	
	static {
		borderColor = AppCore.getAppContext().getResources().getColor(ColorRes2.primary);
		// Stroke width is twice the wallpaper indicator dimension in pixels, so an indicator of 3
		// px gives a 6 px border.
		borderWidth = 2 * AppCore.getAppContext().getResources().getDimensionPixelSize(DimenRes.wallpaper_indicator_size);
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
		drawingRect = new Rect();
	}
	
	public boolean highlighted;
	
	public GradientColorPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public GradientColorPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// highlighted is only read at draw time, so a caller that changes it must invalidate the
		// view to see the border appear or vanish.
		if (highlighted) {
			getDrawingRect(drawingRect);
			canvas.drawRect(drawingRect, borderPaint);
		}
	}
}
