/*
 * Lets the user drag out a rectangle over the image and, on release, replaces the shown bitmap
 * with the matching cut of its pixels. While the view is not cropped, onTouchEvent records the
 * corners, onDraw outlines them and cropToSelection maps them to bitmap pixels. Once the view is
 * cropped, each touch-down is mapped through the inverse image matrix and sent to the
 * TouchListener. reset returns to selection mode but keeps the current bitmap.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TestView extends ImageView {
    private Paint borderPaint;
    /**
     * Corners in view coordinates: left and top come from touch-down, right and bottom from moves
     * and the release.
     */
    private RectF selection = new RectF();
    private boolean cropped = false;
    private Bitmap bitmap;
    private TouchListener listener;

    public interface TouchListener {
        void onTouchPoint(float x, float y);
    }

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Requires a bitmap. It works out the bitmap's on-screen size as if scaled to fit the view
     * along its limiting side, and it takes the image matrix translation (values[2] for x,
     * values[5] for y) as the offset. Example: a 400x400 view and an 800x400 bitmap show at
     * 400x200. With a y offset of 100, a selection top of 150 maps to 400 * (50 / 200) = 100
     * bitmap pixels.
     */
    private void cropToSelection() {
        float[] values = new float[9];

        Matrix matrix = getImageMatrix();
        matrix.getValues(values);

        int left, right, top, bottom;

        int bmpWidth;
        int bmpHeight;

        if ((float) getWidth() / (float) bitmap.getWidth() < (float) getHeight() / (float) bitmap.getHeight()) {
            bmpWidth = getWidth();
            bmpHeight = (int) (bmpWidth * ((float) bitmap.getHeight() / (float) bitmap.getWidth()));
        } else {
            bmpHeight = getHeight();
            bmpWidth = (int) (bmpHeight * ((float) bitmap.getWidth() / (float) bitmap.getHeight()));
        }

        // Orders the corners so that a drag up or to the left still gives left below right and top
        // below bottom.
        selection.sort();
        left = (int) (((float) bitmap.getWidth()) * ((selection.left - values[2]) / bmpWidth));
        right = (int) (((float) bitmap.getWidth()) * ((selection.right - values[2]) / bmpWidth));
        top = (int) (((float) bitmap.getHeight()) * ((selection.top - values[5]) / bmpHeight));
        bottom = (int) (((float) bitmap.getHeight()) * ((selection.bottom - values[5]) / bmpHeight));
        left = Math.max(0, Math.min(left, bitmap.getWidth()));
        right = Math.max(0, Math.min(right, bitmap.getWidth()));
        top = Math.max(0, Math.min(top, bitmap.getHeight()));
        bottom = Math.max(0, Math.min(bottom, bitmap.getHeight()));
        if (right <= left || bottom <= top) {
            return;
        }

        // The selection is limited to the image, and one without area leaves the bitmap as it
        // is. The shown bitmap becomes the crop.
        setImageBitmap(Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top));
        cropped = true;
    }

    private void dispatchTouch(MotionEvent ev) {
        // Works on a copy so that the transform leaves the received event unchanged, and the copy
        // is recycled afterwards.
        MotionEvent event = MotionEvent.obtain(ev);
        Matrix matrix = new Matrix();
        getImageMatrix().invert(matrix);
        event.transform(matrix);

        if (listener != null) {
            listener.onTouchPoint(event.getX(), event.getY());
        }

        event.recycle();
    }

    public void reset() {
        cropped = false;
        // A fresh rectangle has zero right and bottom, which ACTION_UP treats as no drag yet.
        selection = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!cropped) {
            canvas.drawRect(selection, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (cropped) {
                dispatchTouch(event);
            } else {
                selection.left = event.getX();
                selection.top = event.getY();
            }
            invalidate();

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!cropped) {
                selection.right = event.getX();
                selection.bottom = event.getY();
                invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A crop happens only when right and bottom are both nonzero, as set by a move after
            // touch-down.
            if (!cropped && selection.right != 0 && selection.bottom != 0) {
                selection.right = event.getX();
                selection.bottom = event.getY();
                cropToSelection();
            }
        }
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Keeps the field in step with what is shown, so after a crop getBitmap returns the
        // cropped bitmap, and any crop after reset starts from it.
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }
}
