package com.ixlevia.telmelix.visual.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Compares a tool's result with the original: both photos are fitted into the view the same way,
 * the original ("before") left of a vertical separator and the result ("after") right of it.
 * Dragging moves the separator; without the separator only the result is shown. setScale zooms
 * both about the centre.
 */
public class BeforeAfterLayout extends FrameLayout {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF imageRect = new RectF();

    private Bitmap beforeImage;
    private Bitmap afterImage;
    private boolean separatorVisible;
    /** The separator's place as a fraction of the view width. */
    private float separatorFraction = 0.5f;
    private float scale = 1f;
    private ValueAnimator scaleAnimator;

    public BeforeAfterLayout(Context context) {
        this(context, null);
    }

    public BeforeAfterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeforeAfterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        separatorPaint.setColor(Color.WHITE);
        separatorPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBeforeImage(Bitmap bitmap) {
        beforeImage = bitmap;
        invalidate();
    }

    public void setAfterImage(Bitmap bitmap) {
        afterImage = bitmap;
        invalidate();
    }

    /** The result read from a file; an unreadable file leaves no result shown. */
    public void setAfterImage(String path) {
        setAfterImage(BitmapFactory.decodeFile(path));
    }

    public void setSeparatorVisible(boolean visible) {
        separatorVisible = visible;
        invalidate();
    }

    /**
     * Zooms both photos to the given scale of the fitted size, at once or over 250 ms.
     */
    public void setScale(float newScale, boolean animate) {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        if (!animate) {
            scale = newScale;
            invalidate();
            return;
        }
        scaleAnimator = ValueAnimator.ofFloat(scale, newScale);
        scaleAnimator.setDuration(250);
        scaleAnimator.addUpdateListener(animation -> {
            scale = (float) animation.getAnimatedValue();
            invalidate();
        });
        scaleAnimator.start();
    }

    /**
     * The zoom between the fitted size (1) and the pixels: the scale at which the result fills the
     * view instead of fitting into it, e.g. 1.5 for a 1000x1000 photo in a 600x900 view. 1 while
     * there is no result or the view has no size.
     */
    public float getImageMediumScale() {
        if (afterImage == null || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        float scaleX = getWidth() / (float) afterImage.getWidth();
        float scaleY = getHeight() / (float) afterImage.getHeight();
        return Math.max(scaleX, scaleY) / Math.min(scaleX, scaleY);
    }

    /**
     * Fits the bitmap into the view, then applies the zoom about the view's centre.
     */
    private void updateMatrix(Bitmap bitmap) {
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.setRectToRect(imageRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float separatorX = getWidth() * separatorFraction;
        if (separatorVisible && beforeImage != null) {
            updateMatrix(beforeImage);
            canvas.save();
            canvas.clipRect(0, 0, separatorX, getHeight());
            canvas.drawBitmap(beforeImage, matrix, bitmapPaint);
            canvas.restore();
        }
        if (afterImage != null) {
            updateMatrix(afterImage);
            canvas.save();
            if (separatorVisible && beforeImage != null) {
                canvas.clipRect(separatorX, 0, getWidth(), getHeight());
            }
            canvas.drawBitmap(afterImage, matrix, bitmapPaint);
            canvas.restore();
        }
        if (separatorVisible) {
            canvas.drawLine(separatorX, 0, separatorX, getHeight(), separatorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!separatorVisible || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                separatorFraction = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
