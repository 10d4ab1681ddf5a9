/*
 * Watermark overlay. updateBitmap decides whether the overlay is on and loads a logo sized to the
 * text. draw then moves by the offset, scales, and paints the logo and fixed text through
 * BitmapUtils.drawWatermarkText within width by height. The setters only store values that draw
 * reads, and clear turns the overlay off and drops the logo until the next updateBitmap.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;

import androidx.annotation.NonNull;

import app.resources.ResourceIds;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;

public class GuideOverlay {

    private Bitmap bitmap;
    private boolean enabled;

    private float offsetX;
    private float offsetY;
    private int width;
    private int height;
    private float scale = 1.0f;
    private TextPaint paint;
    private Rect bounds;

    public void clear() {
        enabled = false;
        bitmap = null;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void draw(@NonNull Canvas canvas) {
        // Nothing is drawn until updateBitmap has loaded a logo, nor after clear or once the logo
        // has been recycled.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // save and restore keep the translate and scale from reaching whatever draws on this
        // canvas next.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        BitmapUtils.drawWatermarkText(canvas, bitmap, "Photo Studio", paint, bounds, 0, 0, width, height);
        canvas.restore();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void updateBitmap(int minSize) {
        int bannerHeight = AppCore.getBannerHeight();
        // When the banner height is 1 or 2, enabled is left unchanged and keeps its earlier value.
        if (bannerHeight != 1 && bannerHeight != 2) {
            enabled = AppCore.shouldDrawWatermark();
        }
        if (enabled) {
            // For example, minSize 1080 gives fontSize 38 and padding 1, so the logo is scaled to
            // the text height plus 4 pixels.
            int fontSize = minSize / 28;
            int padding = fontSize / 20;
            if (bounds == null) {
                bounds = new Rect();
            }
            if (paint == null) {
                paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.FILTER_BITMAP_FLAG);
            }
            // Reloads only when there is no logo yet or the text size changed, so repeated calls
            // with the same minSize do no loading.
            if (bitmap == null || Float.compare(paint.getTextSize(), fontSize) != 0) {
                paint.setTextSize(fontSize);
                // 12 is the length of the text, so the bounds cover all of it.
                paint.getTextBounds("Photo Studio", 0, 12, bounds);
                bitmap = BitmapLoader.loadScaledBitmapInto(null, ResourceIds.watermarkLogo, bounds.height() + 4 * padding, null);
            }
        }
    }
}
