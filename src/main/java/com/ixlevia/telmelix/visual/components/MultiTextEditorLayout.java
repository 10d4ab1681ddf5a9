package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a text template at its own size and shows it scaled to fit the layout, centred.
 * transformMatrix maps the template's coordinates to the layout's: drawing goes through it and
 * touches through its inverse, and option panels read its scale to place text clear of them.
 */
public class MultiTextEditorLayout extends FrameLayout {
    private final Matrix transformMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();

    public MultiTextEditorLayout(Context context) {
        super(context);
    }

    public MultiTextEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiTextEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Matrix getTransformMatrix() {
        return transformMatrix;
    }

    /**
     * The first child's size is the template's size. Example: a 2000x1000 template in a 1000x1000
     * layout gets scale 0.5 and is shifted down by 250.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        transformMatrix.reset();
        if (getChildCount() > 0) {
            View template = getChildAt(0);
            if (template.getWidth() > 0 && template.getHeight() > 0) {
                RectF src = new RectF(0, 0, template.getWidth(), template.getHeight());
                RectF dst = new RectF(0, 0, right - left, bottom - top);
                transformMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            }
        }
        transformMatrix.invert(inverseMatrix);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(transformMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        MotionEvent mapped = MotionEvent.obtain(event);
        mapped.transform(inverseMatrix);
        boolean handled = super.dispatchTouchEvent(mapped);
        mapped.recycle();
        return handled;
    }
}
