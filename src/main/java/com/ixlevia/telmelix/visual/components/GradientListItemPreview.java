/*
 * Image view that, while highlighted is set, draws a primary-color border around its drawing area
 * and then lays the selected-overlay drawable over the same bounds. The border paint and rectangle
 * are static and shared by all instances.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlevia.telmelix.core.AppCore;

import app.resources.ColorRes2;
import app.resources.DimenRes;
import app.resources.ResourceIds;

public class GradientListItemPreview extends ImageView { 
	private static final int borderColor;
	private static final int borderWidth;
	
	private static Paint borderPaint;
	/**
	 * Static, yet reassigned by each constructor through loadOverlayDrawable, so every instance
	 * draws whichever drawable the most recently constructed one loaded.
	 */
	private static Drawable overlayDrawable;
	private static Rect drawingRect;
	
	static {
		borderColor = AppCore.getAppContext().getResources().getColor(ColorRes2.primary);
		borderWidth = 2 * AppCore.getAppContext().getResources().getDimensionPixelSize(DimenRes.wallpaper_indicator_size);
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);		
		drawingRect = new Rect();
	}
	
	public boolean highlighted;
	
	public GradientListItemPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadOverlayDrawable(context);
	}
	
	public GradientListItemPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadOverlayDrawable(context);
	}	
	
	private void loadOverlayDrawable(Context context) {
		overlayDrawable = context.getResources().getDrawable(ResourceIds.selected_overlay);
	}
	
    @Override
    protected void onDraw(Canvas canvas) {    	
    	// The image is drawn first, then the border, then the overlay, so the overlay sits on top
    	// of both.
    	super.onDraw(canvas);
		if (highlighted) {
			getDrawingRect(drawingRect);
			canvas.drawRect(drawingRect, borderPaint);
			// setBounds changes the shared drawable, so its bounds are reset from this view's
			// rectangle on every highlighted draw before it is painted.
			overlayDrawable.setBounds(drawingRect);
			overlayDrawable.draw(canvas);
		}    	
    }
}
