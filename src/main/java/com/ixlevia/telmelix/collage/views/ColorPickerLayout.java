/*
 * A layout that hosts a ColorChangeHost, which sees touches both by intercepting them from the
 * children and as the layout's own touch listener, and draws on top of the children. After
 * cacheDrawing captures a snapshot, dispatchDraw paints that bitmap instead of drawing live, until
 * detaching clears it. Showing, closing, the listener and the color queries are all passed to the
 * host.
 */
package com.ixlevia.telmelix.collage.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlevia.telmelix.visual.components.ColorChangeHost;

public class ColorPickerLayout extends RelativeLayout implements View.OnTouchListener {

	private ColorChangeHost colorPicker;
	private Bitmap cachedBitmap;

	public ColorPickerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		colorPicker = new ColorChangeHost();
		setOnTouchListener(this);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
	    // Falls back to live drawing when no snapshot exists or its bitmap has been recycled.
	    if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
	        canvas.drawBitmap(cachedBitmap, 0, 0, null);
	    } else {
	        super.dispatchDraw(canvas);
	        // Drawn after the children so the picker appears over them.
	        colorPicker.draw(canvas);
	    }
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The host sees each touch first; once it claims one, the children stop getting that
		// gesture.
		return colorPicker.handleTouch(this, event) || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return colorPicker.handleTouch(v, event);
	}

	public void reset() {
		colorPicker.show();
	}
	
	public void setColorApplied(boolean isColorApplied) {
		colorPicker.close(isColorApplied);
	}

	public void setListener(ColorChangeHost.ColorChangeListener listener) {
		colorPicker.setListener(listener);
	}

	public boolean hasColorSelected() {
		return colorPicker.getActive();
	}

	public int getSelectedColor() {
		return colorPicker.getPickedColor();
	}

	@Override
	protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
        // With the field cleared, any later draw falls back to drawing the children and the picker
        // live.
        cachedBitmap = null;
        setDrawingCacheEnabled(false);
	    colorPicker.releaseBitmaps();
	}

    public void cacheDrawing() {
        setDrawingCacheEnabled(true);
        cachedBitmap = getDrawingCache(false);
    }

    public Bitmap getCachedBitmap() {
	    return cachedBitmap;
    }
}
