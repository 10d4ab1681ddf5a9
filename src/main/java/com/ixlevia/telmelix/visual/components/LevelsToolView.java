/*
 * Base for the levels controls: draws a black-to-white gradient bar near the bottom and holds what
 * the subclasses share, namely the paints, padding, drag state, selected handle and listener. The
 * subclasses call onDraw and onSizeChanged here first and then draw their handles on top. They
 * post the show and hide runnables to fade the handle highlight in and out.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.zalnenor.android.R;
import com.ixlevia.telmelix.utils.ResourceUtils;

public class LevelsToolView extends View {

    public interface LevelsListener {
        void onValueChanged();
    }
    
    private int maxAlpha, alphaStep;
    protected int padding;
    protected int barHeight;
    protected final GradientDrawable gradient = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0xFF000000,
                    0xFFFFFFFF });
    protected Paint textPaint;
    protected Paint highlightPaint;
    protected Paint dotPaint;
    /**
     * Set by the subclasses' setLevels; they skip drawing handles until then.
     */
    protected boolean initialized = false;
    protected LevelsListener listener;
    /**
     * 0 means no handle; each subclass uses its own numbers for its handles.
     */
    protected int selectedHandle = 0;
    protected boolean dragging;
    /**
     * Current x of the dragged handle, clamped by the subclass to its limits.
     */
    protected float touchX;

    public LevelsToolView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LevelsToolView(final Context context, final AttributeSet attrs, final int defaultStyle) {
        super(context, attrs, defaultStyle);
        initPaints();
    }

    protected void initPaints() {
        setFocusable(true);
        setFocusableInTouchMode(true);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(getResources().getDimension(R.dimen.levels_text_size));
        textPaint.setColor(ResourceUtils.resolveThemeAttr(getContext(), R.attr.colorAccent));

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(getResources().getColor(R.color.selection_highlight));
        // Alpha is set after the colour because setColor also replaces the alpha; the highlight
        // starts out invisible.
        highlightPaint.setAlpha(0);
        highlightPaint.setStyle(Paint.Style.FILL);
        
        padding = getResources().getDimensionPixelSize(R.dimen.levels_padding);
        
        maxAlpha = 128;
        // Integer division: 128 / 30 = 4, so a full fade takes 32 posted steps.
        alphaStep = maxAlpha / 30;
        
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(getResources().getColor(R.color.selection_highlight));
        
        barHeight = getResources().getDimensionPixelSize(R.dimen.levels_bar_height);
    }

    /**
     * Fades the handle highlight in while the user drags
     */
    protected Runnable showRunnable = new Runnable() {
        // Each step raises alpha by alphaStep and reposts itself until another step would pass
        // maxAlpha; the subclasses remove hideRunnable first so the two fades do not fight.
        public void run() {
            int alpha = highlightPaint.getAlpha();
            if (alpha + alphaStep <= maxAlpha) {
                highlightPaint.setAlpha(alpha + alphaStep);
                post(showRunnable);
            }
            invalidate();
        }
    };

    /**
     * Fades the handle highlight out when the user stops dragging
     */
    protected Runnable hideRunnable = new Runnable() {
        // Mirror of the fade-in, stopping once another step would go below zero; a redraw is
        // requested on every step.
        public void run() {
            int alpha = highlightPaint.getAlpha();
            if (alpha - alphaStep >= 0) {
                highlightPaint.setAlpha(alpha - alphaStep);
                post(hideRunnable);
            }
            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        gradient.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	
		// The bar spans the track between the paddings and is centred vertically on h - padding,
		// the same line the subclasses draw their handle dots on.
		this.gradient.setBounds(padding,
				h - padding - barHeight / 2,
				w - padding,
				h - padding + barHeight / 2);
    }
    
    public void setListener(LevelsListener listener) {
        this.listener = listener;
    }
}
