/*
 * Draws a single filled bar from the left edge whose width is a percentage of the view's width, in
 * the pack progress colour.
 */
package com.ixlevia.clipstudio.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.resources.ColorRes2;

public class PackProgressView extends View {
    private Paint paint;
    private Rect progressRect;
    public PackProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PackProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(ColorRes2.pack_progress));
        progressRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rect is empty until setProgress has run after layout, so nothing shows before that.
        canvas.drawRect(progressRect, paint);
    }

    /**
     * A call made while the height is 0, before layout, is ignored and not remembered. Multiplying
     * before dividing keeps precision: progress 40 on a width of 250 gives 40 * 250 / 100 = 100
     * px.
     */
    public void setProgress(int progress) {
        if (getHeight() == 0) {
            return;
        }
        int width = progress * getWidth() / 100;
        progressRect.set(0, 0, width, getHeight());
        invalidate();
    }

}
