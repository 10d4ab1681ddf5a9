package com.ixlevia.belnebex.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the watermark, its icon followed by its text, in the bottom right corner of an area.
 */
public final class WatermarkPainter {

    private WatermarkPainter() {
    }

    /**
     * textBounds holds the measured bounds of the text in the paint's size. The icon is as tall as
     * given by its bitmap and is centred on the text line; both keep a margin of half the text
     * height from the area's edges.
     */
    public static void draw(Canvas canvas, Bitmap icon, String text, Paint paint, Rect textBounds,
                            int left, int top, int width, int height) {
        int margin = textBounds.height() / 2;
        float textX = left + width - margin - textBounds.width();
        float baseline = top + height - margin - textBounds.bottom;
        if (icon != null && !icon.isRecycled()) {
            float iconTop = baseline + textBounds.centerY() - icon.getHeight() / 2f;
            float iconLeft = textX - margin / 2f - icon.getWidth();
            canvas.drawBitmap(icon, iconLeft, iconTop, paint);
        }
        canvas.drawText(text, textX - textBounds.left, baseline, paint);
    }
}
