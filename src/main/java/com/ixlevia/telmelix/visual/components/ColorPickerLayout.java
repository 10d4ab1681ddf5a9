/*
 * Lays out children and overlays a ColorChangeHost colour picker on them, letting the picker take
 * touches before the children do. The picker draws over the children in dispatchDraw. It is also
 * given drawChildrenOnly, so it can render the children without itself. An optional pre-touch
 * listener may accept, reject or pass each event before normal dispatch, and once
 * enableDrawingCache is called, a cached bitmap replaces live drawing.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.listeners.OnPreTouchListener;

import app.prefs2.PreferenceStore;

import app.resources.ResourceIds2;

public class ColorPickerLayout extends RelativeLayout implements View.OnTouchListener {

    private final ColorChangeHost colorPickerPreview = new ColorChangeHost();
    private OnPreTouchListener preTouchListener;
    private Bitmap cachedBitmap;
    private MaterialIntroView introView;
    private ColorChangeHost.ColorChangeListener colorListener;

    public ColorPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorPickerPreview.setDrawListener(this::drawChildrenOnly);
        setOnTouchListener(this);
    }

    /**
     * Walks the ContextWrapper chain to the Activity; returns null if none is found, as with an
     * Application context.
     */
    private Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                context = null;
            }
        }
        return null;
    }

    private void drawChildrenOnly(Canvas canvas) {
        // Calls the superclass directly, so neither the cached bitmap nor the picker overlay is
        // drawn.
        super.dispatchDraw(canvas);
    }

    public void enableDrawingCache() {
        setDrawingCacheEnabled(true);
        // From now on dispatchDraw paints this bitmap instead of the children and picker, as long
        // as it is not recycled.
        cachedBitmap = getDrawingCache(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            canvas.drawBitmap(cachedBitmap, 0, 0, null);
        } else {
            super.dispatchDraw(canvas);
            colorPickerPreview.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (preTouchListener != null) {
            boolean finish = false;
            OnPreTouchListener.State state = preTouchListener.onPreTouch(this, ev);
            // HANDLED consumes the event and SKIPPED rejects it. CALL_SUPER and any other state
            // continue with normal dispatch.
            switch (state) {
                case CALL_SUPER:
                    finish = true;
                    break;
                case HANDLED:
                    return true;
                case SKIPPED:
                    return false;
            }
            if (finish) {
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void closePicker(boolean applyColor) {
        colorPickerPreview.close(applyColor);
        invalidate();
    }

    public boolean isPickerActive() {
        return colorPickerPreview.getActive();
    }

    public int getColor() {
        return colorPickerPreview.getPickedColor();
    }

    public void showIntro() {
        PreferenceStore setting = AppCore.getPreferences();
        // Shows the intro only while this preference reads true and overwrites it with "0" at
        // once; the picker preview is shown either way.
        if (setting.getBoolean("SHOW_COLOR_PICKER_MESSAGE")) {
            setting.putString("SHOW_COLOR_PICKER_MESSAGE", "0");
            Activity activity = findActivity(getContext());
            // findActivity may return null here if no Activity wraps the context.
            introView = MaterialIntroView.show(activity, null, ResourceIds2.color_picker_message, null);
        }
        colorPickerPreview.show();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        colorPickerPreview.setDrawListener(this::drawChildrenOnly);
        colorPickerPreview.setListener(colorListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the cached bitmap, disables the cache and detaches the picker's bitmaps and
        // listeners, so nothing outside keeps this view alive.
        cachedBitmap = null;
        setDrawingCacheEnabled(false);
        colorPickerPreview.releaseBitmaps();
        colorPickerPreview.setListener(null);
        colorPickerPreview.setDrawListener(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The picker sees each event first; once it claims one, the children get a cancel and
        // later events go to onTouch.
        return colorPickerPreview.handleTouch(this, ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        return colorPickerPreview.handleTouch(v, ev);
    }

    public void setListener(ColorChangeHost.ColorChangeListener listener) {
        colorListener = listener;
        colorPickerPreview.setListener(listener);
    }

    public ColorChangeHost getColorPickerPreview() {
        return colorPickerPreview;
    }

    public Bitmap getDrawingCacheBitmap() {
        return cachedBitmap;
    }

    public void setOnPreTouchListener(OnPreTouchListener listener) {
        preTouchListener = listener;
    }
}
