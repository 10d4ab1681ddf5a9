/*
 * An ImageView whose drawing can be clipped to a rectangle inset by the same amount from opposite
 * edges. setClipLeft and setClipTop each store one inset, rebuild the shared clip rectangle from
 * both insets and the current size, and request a redraw. onDraw applies that rectangle only after
 * either setter has run and only while it is non-empty.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PreviewImageView extends ImageView {
    private int offsetX;
    private int offsetY;
    private int clipLeft;
    private int clipTop;
    private Rect clipRect = new Rect();
    private boolean clipEnabled;

    public PreviewImageView(Context context) {
        super(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreviewImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The offsets centre a square of the smaller side: a 300x200 view gives size 200, offsetX
        // 50 and offsetY 0.
        int size = Math.min(getWidth(), getHeight());
        offsetX = (getWidth() - size) >> 1;
        offsetY = (getHeight() - size) >> 1;
    }

    public void setClipLeft(int left) {
        clipEnabled = true;
        clipLeft = left;
        // The inset is mirrored using the current width and height, so the view needs its size
        // first; for example, width 100 and left 10 clip horizontally to 10..90.
        clipRect.set(left, clipTop, getWidth() - left, getHeight() - clipTop);
        invalidate();
    }

    public void setClipTop(int top) {
        clipEnabled = true;
        clipTop = top;
        clipRect.set(clipLeft, top, getWidth() - clipLeft, getHeight() - top);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // If the insets reach half the size, the rectangle is empty and drawing falls back to
        // unclipped.
        if (clipEnabled && !clipRect.isEmpty()) {
            canvas.clipRect(clipRect);
        }
        super.onDraw(canvas);
    }
}
