/*
 * Shows an image and lets a two-finger pinch resize an oval vignette, kept as fractions of the
 * displayed image size. While two or more fingers are down, onDraw outlines the oval centered in
 * the view; lifting ends the pinch and notifies the touch-up listener. Dragging with one finger
 * temporarily writes the original image's pixels into the shown bitmap, and lifting restores the
 * edited pixels saved beforehand, with pixelsRestored tracking which set is shown. A separate
 * overlay is drawn over the image area when it is enabled.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixlevia.telmelix.core.PSApplication;

public class VignetteView extends AppCompatImageView {
    private int imageWidth;
    private int imageHeight;
    private int width;
    private int height;
    private Paint paint;

    /**
     * Half-width and half-height of the oval as fractions of the displayed image size;
     * adjustVignette keeps them between 0.1 and 0.6.
     */
    private float vignetteX = 0.4f;
    private float vignetteY = 0.4f;

    private final RectF ovalRect = new RectF();

    private ScaleGestureDetector scaleDetector;
	private GuideOverlay vignetteEffect;

    /**
     * 0 means the display scale must be read from the image matrix on the next draw;
     * setImageBitmap resets it.
     */
    private float imageScale = 0;
    private boolean multiTouch = false;

    private OnTouchUpListener touchUpListener;
    /**
     * Edited pixels copied aside while the original is shown; null when nothing is saved.
     */
    private int[] savedPixels;
    /**
     * True while the bitmap holds the edited pixels, false while it holds the original's.
     */
    private boolean pixelsRestored = true;

    public VignetteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VignetteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public float getVignetteX() {
        return vignetteX;
    }

    public float getVignetteY() {
        return vignetteY;
    }

    public void setOnTouchUpListener(OnTouchUpListener touchUpListener) {
        this.touchUpListener = touchUpListener;
    }

    public interface OnTouchUpListener {
        void onTouchUp();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Span change since the last handled event; returning true makes the detector measure
            // the next change from this event.
            float dx = detector.getCurrentSpanX() - detector.getPreviousSpanX();
            float dy = detector.getCurrentSpanY() - detector.getPreviousSpanY();
            adjustVignette(dx, dy);
            return true;
        }
    }

    private void adjustVignette(float dx, float dy) {
        // A span change of 300 px moves a fraction by 1; e.g. spreading the fingers 60 px further
        // apart horizontally adds 0.2 to vignetteX before clamping.
        vignetteX += dx / 300f;
        vignetteY += dy / 300f;

        if (vignetteX > 0.6f) {
            vignetteX = 0.6f;
        } else if (vignetteX < 0.1f) {
            vignetteX = 0.1f;
        }

        if (vignetteY > 0.6f) {
            vignetteY = 0.6f;
        } else if (vignetteY < 0.1f) {
            vignetteY = 0.1f;
        }

        invalidate();
    }

    public void setVignetteX(float vignetteX) {
        this.vignetteX = vignetteX;
    }

    public void setVignetteY(float vignetteY) {
        this.vignetteY = vignetteY;
    }

    private void init() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.STROKE);     // fill color is transparent
        vignetteEffect = new GuideOverlay();
    }

    private Bitmap getCurrBitmap() {
		BitmapDrawable bd = (BitmapDrawable) getDrawable();
		return bd == null ? null : bd.getBitmap();
    }

    public void showOriginal() {
        pixelsRestored = false;
        Bitmap initBitmap = PSApplication.getCurrentImage().getBitmap();
        Bitmap currBitmap = getCurrBitmap();
        int[] pixels = new int[initBitmap.getWidth() * initBitmap.getHeight()];
        // Edited pixels are copied only when nothing is saved yet or the size differs, so repeated
        // calls during one drag keep the first copy.
        if (savedPixels == null || savedPixels.length != currBitmap.getWidth() * currBitmap.getHeight()) {
            savedPixels = new int[currBitmap.getWidth() * currBitmap.getHeight()];
            currBitmap.getPixels(savedPixels, 0, currBitmap.getWidth(), 0, 0, currBitmap.getWidth(), currBitmap.getHeight());
        }

        initBitmap.getPixels(pixels, 0, initBitmap.getWidth(), 0, 0, initBitmap.getWidth(), initBitmap.getHeight());
        // Writes the original image over the shown bitmap in place, which needs a mutable bitmap.
        currBitmap.setPixels(pixels, 0, initBitmap.getWidth(), 0, 0, initBitmap.getWidth(), initBitmap.getHeight());

        invalidate();
    }

    public void showEdited() {
        if (savedPixels != null) {
            pixelsRestored = true;
            Bitmap currBitmap = getCurrBitmap();
            currBitmap.setPixels(savedPixels, 0, currBitmap.getWidth(), 0, 0, currBitmap.getWidth(), currBitmap.getHeight());
            // Clearing the saved copy lets the next showOriginal capture fresh edited pixels.
            savedPixels = null;
            invalidate();
        }
    }

    public Bitmap getImageBitmap() {
        // Puts the edited pixels back first when the original is being shown.
        if (!pixelsRestored) showEdited();
        return getCurrBitmap();
    }

    public Bitmap getSafeBitmap() {
        Bitmap bitmap = getCurrBitmap();
        // A recycled bitmap is swapped for the fallback bitmap, which is then shown; a null bitmap
        // is returned as is.
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap = com.ixlevia.telmelix.utils.BitmapUtils2.getFallbackBitmap();
            setImageBitmap(bitmap);
        }

        pixelsRestored = true;

        return bitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
		vignetteEffect.clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Runs once per new bitmap: it reads the X scale from the image matrix and turns the
        // stored pixel size into on-screen size, applying that one factor to both dimensions.
        if (imageScale == 0) {
            float[] floats = new float[9];
            Matrix imagematrix = getImageMatrix();
            imagematrix.getValues(floats);

            imageScale = floats[Matrix.MSCALE_X];
            imageWidth *= imageScale;
            imageHeight *= imageScale;
        }

        if (multiTouch) {
            // The oval is centered in the view and reaches imageWidth * vignetteX to each side;
            // e.g. a displayed width of 1000 px with vignetteX 0.4 gives an oval 800 px wide.
            float w = imageWidth * vignetteX;
            float h = imageHeight * vignetteY;
            ovalRect.set(width / 2f - w, height / 2f - h, width / 2f + w,
                    height / 2f + h);
            canvas.drawOval(ovalRect, paint);
        }

		if (vignetteEffect.isEnabled()) {
			// Centers the overlay horizontally over the displayed image.
			vignetteEffect.setOffset((width - imageWidth) / 2f, 0);
			vignetteEffect.setSize(imageWidth, imageHeight);
			vignetteEffect.draw(canvas);
		}
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        this.width = w;
        this.height = h;

		if (w > 0) {
			vignetteEffect.updateBitmap(w);
		}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        // With one finger, moving shows the original and lifting brings the edited pixels back.
        if (event.getPointerCount() == 1) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (pixelsRestored) {
                    showOriginal();
                    invalidate();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!pixelsRestored) {
                    showEdited();
                    invalidate();
                }
            }
        }

        if (event.getAction() ==  MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger starts pinch mode, which also restores any edited pixels that a
            // one-finger drag swapped out.
            multiTouch = event.getPointerCount() > 1;
            if (!pixelsRestored) {
                showEdited();
                invalidate();
            }

            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting ends pinch mode and reports it to the listener only if a pinch was active.
            if (multiTouch) {
                multiTouch = false;
                if (touchUpListener != null) touchUpListener.onTouchUp();
                invalidate();
            }
        }

        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        pixelsRestored = true;
        super.setImageBitmap(bitmap);
        // Stores the bitmap's pixel size and resets imageScale, so the next draw converts it to
        // display size.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        imageScale = 0;
    }
}
