/*
 * Draws the folder cell overlay: a bar along the bottom edge, in the highlight colour normally and
 * in the pressed colour while touched, plus a stroked frame around the whole view while touched.
 * Touch handling consumes down, move, up and cancel itself, redraws on each, and fires the click
 * on up so an OnClickListener set on the view runs.
 */
package com.ixlevia.multiselection.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.telmelix.R;

public class SelectionFolderView extends View {
    /**
     * Single Paint reused for frame and bar; its colour and style are set on every draw.
     */
    private Paint pressed;
    private int pressedColor;
    private int normalColor;
    private int strokeWidth;
    private int bottomBarHeight;
    /**
     * Set on down and move, cleared on up and cancel; it picks the colours in onDraw.
     */
    private boolean touched;

    public SelectionFolderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectionFolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        pressed = new Paint();
        pressedColor = getContext().getResources().getColor(R.color.gallery_folders_select);
        normalColor = getContext().getResources().getColor(R.color.gallery_highlight);

        strokeWidth = getResources().getDimensionPixelSize(R.dimen.folder_thanks_bar_stroke);
        pressed.setStrokeWidth(strokeWidth);

        bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.folder_thanks_bar_height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // While touched, draw a frame around the whole view in the pressed color
        if (touched) {
            pressed.setColor(pressedColor);
            pressed.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, 0, width, height, pressed);
        } else {
            pressed.setColor(normalColor);
        }

        pressed.setStyle(Paint.Style.FILL);
        // The bar spans the bottom bottomBarHeight pixels: a 300 px tall view with a 40 px bar
        // fills y 260 to 300.
        canvas.drawRect(0, height - bottomBarHeight, width, height, pressed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touched = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The click fires before touched is cleared, on every up event received, wherever
                // it lands.
                performClick();
                touched = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                touched = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                touched = true;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
