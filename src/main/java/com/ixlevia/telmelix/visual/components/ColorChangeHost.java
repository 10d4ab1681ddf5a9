/*
 * Samples the color under a single-finger touch and draws a rounded loupe with a crosshair, border
 * and blurred outer shadow over the image. show() builds the paints and bitmaps and sets the
 * active flag. On each press, handleTouch takes a snapshot of the image. updateAt then reads the
 * pixel, notifies the listener and repaints the loupe buffer. The host view calls draw(canvas) to
 * paint that buffer. close() notifies visibility, then clears active, touched and pickedColor, and
 * keeps the bitmaps for reuse.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.ColorUtils;

import app.resources.ColorRes;
import app.resources.ColorRes2;
import app.resources.DimenRes;

/**
 * Draws a color loupe on the image. Useful for choosing colors on the preview.
 */
public class ColorChangeHost {
    /**
     * Draws into loupeBitmap; it is created together with that bitmap in prepareBitmaps.
     */
    private Canvas bufferCanvas;
    /**
     * Only stored and returned; no logic in this class reads it.
     */
    private boolean enabled;

    /**
     * Set only through prepareBitmaps; gates both touch handling and updateAt.
     */
    private boolean active;
    /**
     * The loupe is drawn only once this is true, so it appears after the first press following
     * show(), not at show() itself.
     */
    private boolean touched;
    private Paint borderPaint;
    private Paint whitePaint;
    private Paint darkPaint;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * Border rectangle, pulled in by half the border stroke so the whole stroke stays inside the
     * clip path.
     */
    private final RectF insetBounds = new RectF();

    private final int size = AppCore.getAppContext().getResources().getDimensionPixelSize(DimenRes.loupe_size);
    private int backgroundColor;

    /**
     * Offset of the loupe view.
     */
    private float offsetX;
    private float offsetY;

    private final int cornerRadius = AppCore.getAppContext().getResources().getDimensionPixelSize(DimenRes.loupe_corner_radius);

    private Bitmap loupeBitmap;
    private Bitmap shadowBitmap;
    /**
     * Snapshot that colors are read from: either a bitmap owned here, or the view's drawing cache.
     */
    private Bitmap sourceBitmap;

    private int pickedColor;

    private int shadowRadius;
    private ColorChangeListener listener;
    private LoupeDrawListener drawListener;

    /**
     * While active, every event is consumed, including multi-touch ones that are ignored; when
     * inactive, false lets the view handle the touch.
     */
    public boolean handleTouch(View v, MotionEvent event) {
        if (active) {
            if (event.getPointerCount() != 1) {
                return true;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (drawListener != null) {
                        if (sourceBitmap == null) {
                            // Created once at the view's current size and reused for every later
                            // press.
                            sourceBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                        }

                        Canvas canvas = new Canvas(sourceBitmap);
                        // The listener repaints the image into the snapshot on every press, so
                        // samples reflect the current state.
                        drawListener.drawOn(canvas);
                    } else {
                        // Обновляем кэш каждый раз, когда совершаем забор цвета. То есть если цвет не изменится, все равно
                        // произойдет повторная перерисовка фото и мы возьмем новый цвет.
                        touched = false;
                        v.destroyDrawingCache();
                        // Build the initial view drawing cache. This will ensure the pixels to be sampled have been drawn out
                        v.buildDrawingCache();
                        sourceBitmap = v.getDrawingCache(false);
                    }
                    // No break: a press falls through to the move branch so the first touch
                    // samples immediately.
                    touched = true;
                case MotionEvent.ACTION_MOVE: {
                    float x = event.getX();
                    float y = event.getY();
                    updateAt(x, y);
                    v.invalidate();
                    break;
                }

                default:
                    break;
            }
            return true;

        } else {
            return false;
        }
    }

    public void updateAt(float x, float y) {
        if (!active) {
            return;
        }


        // Update the offset with the new center
        offsetX = x - size;
        offsetY = y - size;

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            // Shift of the source so that the touched point lands in the middle of the loupe
            float centerXOffset = size / 2f - x;
            float centerYOffset = size / 2f - y;

            int px = (int) x;
            int py = (int) y;
            // Touch coordinates can leave the view while dragging; getPixel would throw, so
            // out-of-range points keep the previous color but still redraw the loupe.
            if (px >= 0 && px < sourceBitmap.getWidth() && py >= 0 && py < sourceBitmap.getHeight()) {
                // Get the pixel color from the image
                int color = sourceBitmap.getPixel(px, py);
                // A fully transparent pixel (value 0) is reported as the theme's loupe background
                // instead.
                if (color == 0) {
                    color = ColorUtils.resolveThemeAttr(AppCore.getAppContext(), ColorRes.loupe_background);
                }
                pickedColor = color;
                if (listener != null) {
                    listener.onColorPicked(pickedColor);
                }
            }

            // Update the magnifier bitmap
            loupeBitmap.eraseColor(backgroundColor);

            bufferCanvas.save();
            // Draw the pixels around the touched point into the loupe
            bufferCanvas.drawBitmap(sourceBitmap, centerXOffset, centerYOffset, null);

            bufferCanvas.restore();
            // Crosshair arm length is 10% of the loupe: with size 200, the lines run from 90 to
            // 110.
            float blank = size * 0.1f;

            // darkPaint keeps Paint's default black; these lines sit 2 px up and left of the white
            // ones, so the crosshair shows on both light and dark pixels.
            bufferCanvas.drawLine((size - blank) / 2f, (size - 4) >> 1, (size + blank) / 2f, (size - 4) >> 1, darkPaint);
            bufferCanvas.drawLine((size - 4) >> 1, (size - blank) / 2f, (size - 4) >> 1, (size + blank) / 2f, darkPaint);

            bufferCanvas.drawLine((size - blank) / 2f, size >> 1, (size + blank) / 2f, size >> 1, whitePaint);
            bufferCanvas.drawLine(size >> 1, (size - blank) / 2f, size >> 1, (size + blank) / 2f, whitePaint);
        }
    }

    public void show() {
        prepareBitmaps(true);
    }

    /**
     * The listener hears whether the picked color is kept before the state is reset.
     */
    public void close(boolean applyColor) {
        if (listener != null) {
            listener.onPickerClosed(applyColor);
        }
        prepareBitmaps(false);
    }

    /**
     * The host view must call this from its own drawing pass. The shadow is drawn at the offset,
     * then the loupe shifted by shadowRadius, because the shadow bitmap has that margin on every
     * side.
     */
    public void draw(Canvas canvas) {
        if (active && touched) {
            // Draw the loupe at the current offset
            canvas.translate(offsetX, offsetY);
            canvas.drawBitmap(shadowBitmap, 0, 0, null);

            canvas.translate(shadowRadius, shadowRadius);

            canvas.save();

            canvas.clipPath(clipPath);
            canvas.drawBitmap(loupeBitmap, 0, 0, null);
            canvas.drawRoundRect(insetBounds, cornerRadius, cornerRadius, borderPaint);

            canvas.restore();

            // Undoes both translations so the caller's canvas ends where it started.
            canvas.translate(-(offsetX + shadowRadius), -(offsetY + shadowRadius));
        }
    }

    public int getPickedColor() {
        return pickedColor;
    }

    /**
     * Only drops references. The next prepareBitmaps sees a null loupeBitmap and rebuilds paints,
     * buffer, clip and shadow.
     */
    public void releaseBitmaps() {
        shadowBitmap = null;
        loupeBitmap = null;
        sourceBitmap = null;
    }

    private void prepareBitmaps(boolean active) {
        // Everything below is built lazily, once per loupe bitmap, and rebuilt only if it was
        // released or recycled.
        if (loupeBitmap == null || loupeBitmap.isRecycled()) {
            whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            whitePaint.setStyle(Paint.Style.STROKE);
            whitePaint.setStrokeWidth(2);
            whitePaint.setColor(Color.WHITE);

            darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            darkPaint.setStyle(Paint.Style.STROKE);
            darkPaint.setStrokeWidth(2);

            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(AppCore.getAppContext().getResources().getDimensionPixelSize(DimenRes.loupe_border_width));

            borderPaint.setColor(AppCore.getAppContext().getResources().getColor(ColorRes2.loupe_border));

            backgroundColor = ColorUtils.resolveThemeAttr(AppCore.getAppContext(), ColorRes.loupe_background);

            loupeBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(loupeBitmap);

            bounds.set(0, 0, size, size);

            insetBounds.set(bounds);
            // A stroke is centred on its path: a 4 px border is inset by 2 px, so it fits fully
            // inside the clip.
            insetBounds.inset(borderPaint.getStrokeWidth() / 2f, borderPaint.getStrokeWidth() / 2f);

            clipPath.reset();
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);

            createShadow();
        }

        // Applied whether or not the bitmaps were rebuilt.
        this.active = active;
        if (!active) {
            touched = false;
            pickedColor = 0;
        }
    }

    private void createShadow() {
        shadowRadius = AppCore.getAppContext().getResources().getDimensionPixelSize(DimenRes.loupe_shadow_unit) * 5;
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


        // OUTER blur paints only outside the rectangle, so the shadow never darkens the area under
        // the loupe.
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER));

        // Leaves a shadowRadius margin on each side: size 200 and radius 20 give a 240 px bitmap.
        int shadowSize = size + shadowRadius * 2;
        shadowBitmap = Bitmap.createBitmap(shadowSize, shadowSize, Bitmap.Config.ARGB_8888);
        Canvas shadowCanvas = new Canvas(shadowBitmap);
        shadowCanvas.translate(shadowRadius, shadowRadius);
        shadowCanvas.drawRect(bounds, shadowPaint);

    }

    public boolean getActive() {return active;}

    public boolean getEnabled() {return enabled;}

    public void setDrawListener(LoupeDrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public void setListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * onColorPicked fires for every in-range sample; onPickerClosed only from close().
     */
    public interface ColorChangeListener {
        void onColorPicked(int color);

        void onPickerClosed(boolean applyColor);
    }

    /**
     * When set, it replaces the view drawing cache as the color source and draws onto a canvas
     * backed by sourceBitmap.
     */
    public interface LoupeDrawListener {
        void drawOn(Canvas canvas);
    }
}
