package com.ixlevia.telmelix.visual.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * The background image of a poster: the part of the layer's bitmap in srcRect is drawn into
 * drawRect, the poster's w x h rect fitted into the view. Dragging pans srcRect and pinching
 * zooms it (scale 1 shows the whole bitmap); a locked controller ignores touches. The offsets are
 * srcRect's corner in bitmap pixels, as the poster cookies store them.
 */
public class BackgroundLayerController {
    private final RectF drawRect = new RectF();
    private final Rect srcRect = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final boolean locked;
    private ImageLayer layer;
    private float scale = 1f;
    private boolean flipHorizontal;
    private boolean flipVertical;

    private float lastX;
    private float lastY;
    private float lastSpan;

    public BackgroundLayerController(int width, int height, int viewWidth, int viewHeight, boolean locked) {
        this.locked = locked;
        resize(width, height, viewWidth, viewHeight, false);
    }

    /**
     * The w x h rect is fitted into the target, centred; stretched, it fills the target.
     */
    public void resize(int width, int height, int targetWidth, int targetHeight, boolean stretch) {
        if (stretch || width <= 0 || height <= 0) {
            drawRect.set(0, 0, targetWidth, targetHeight);
        } else {
            float fit = Math.min(targetWidth / (float) width, targetHeight / (float) height);
            float w = width * fit;
            float h = height * fit;
            drawRect.set((targetWidth - w) / 2f, (targetHeight - h) / 2f, (targetWidth + w) / 2f, (targetHeight + h) / 2f);
        }
    }

    public void setLayer(ImageLayer layer) {
        this.layer = layer;
        scale = 1f;
        if (layer != null && layer.hasBitmap()) {
            srcRect.set(0, 0, layer.bitmap.getWidth(), layer.bitmap.getHeight());
        }
    }

    public ImageLayer getLayer() {
        return layer;
    }

    public RectF getDrawRect() {
        return drawRect;
    }

    public void setSrcRect(Rect rect) {
        srcRect.set(rect);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public float getOffsetX() {
        return srcRect.left;
    }

    public float getOffsetY() {
        return srcRect.top;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public boolean contains(float x, float y) {
        return drawRect.contains(x, y);
    }

    public void draw(Canvas canvas) {
        if (layer == null || !layer.hasBitmap() || layer.bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.scale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, drawRect.centerX(), drawRect.centerY());
        canvas.drawBitmap(layer.bitmap, srcRect, drawRect, paint);
        canvas.restore();
    }

    public boolean onTouchEvent(MotionEvent e) {
        if (locked || layer == null || !layer.hasBitmap()) {
            return false;
        }
        Bitmap bitmap = layer.bitmap;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(e);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on panning from where it is.
                int index = e.getActionIndex() == 0 ? 1 : 0;
                lastX = e.getX(index);
                lastY = e.getY(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() > 1) {
                    float span = span(e);
                    if (lastSpan > 0) {
                        zoom(bitmap, scale * span / lastSpan);
                    }
                    lastSpan = span;
                } else {
                    // Screen pixels become bitmap pixels at the current draw ratio; the image
                    // follows the finger, so srcRect moves the other way (mirrored when flipped).
                    float ratio = srcRect.width() / drawRect.width();
                    int dx = Math.round((lastX - e.getX()) * ratio * (flipHorizontal ? -1 : 1));
                    int dy = Math.round((lastY - e.getY()) * ratio * (flipVertical ? -1 : 1));
                    srcRect.offset(dx, dy);
                    clamp(bitmap);
                    lastX = e.getX();
                    lastY = e.getY();
                }
                return true;
            default:
                return true;
        }
    }

    /** Zooms around srcRect's centre, from 1 (the whole bitmap) to 5. */
    private void zoom(Bitmap bitmap, float newScale) {
        scale = Math.max(1f, Math.min(5f, newScale));
        int w = Math.round(bitmap.getWidth() / scale);
        int h = Math.round(bitmap.getHeight() / scale);
        int cx = srcRect.centerX();
        int cy = srcRect.centerY();
        srcRect.set(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        clamp(bitmap);
    }

    private void clamp(Bitmap bitmap) {
        srcRect.offset(Math.max(0, -srcRect.left), Math.max(0, -srcRect.top));
        srcRect.offset(Math.min(0, bitmap.getWidth() - srcRect.right), Math.min(0, bitmap.getHeight() - srcRect.bottom));
    }

    private static float span(MotionEvent e) {
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
