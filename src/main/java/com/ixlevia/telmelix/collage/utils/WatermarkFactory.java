package com.ixlevia.telmelix.collage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.ixlevia.telmelix.core.AppCore;

/**
 * Makes the watermark's icon bitmap from a drawable resource, at a given height.
 */
public final class WatermarkFactory {

    private WatermarkFactory() {
    }

    /**
     * The drawable keeps its aspect ratio; one without an intrinsic size becomes a square. A null
     * context reads the resource through the application context, and a bitmap given to reuse is
     * drawn into when it already has the wanted size.
     */
    public static Bitmap createBitmap(Context context, int drawableId, int height, Bitmap reuse) {
        Context ctx = context != null ? context : AppCore.getAppContext();
        Drawable drawable = ContextCompat.getDrawable(ctx, drawableId);
        if (drawable == null || height <= 0) {
            return null;
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        int width = (w > 0 && h > 0) ? Math.max(1, Math.round(height * (float) w / h)) : height;

        Bitmap bitmap = reuse;
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            bitmap.eraseColor(0);
        }
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
