/*
 * A PhotoView that draws a GuideOverlay over the image, aligned with the displayed image rectangle
 * and the current zoom. setImageBitmap passes the bitmap width to the overlay, and detaching from
 * the window clears it. Nothing is drawn unless the drawable is a bitmap that has not been
 * recycled.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.chrisbanes.photoview.PhotoView;

public class CustomPhotoView extends PhotoView {

    private GuideOverlay overlayHelper;

    public CustomPhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CustomPhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initOverlay();
    }

    private void initOverlay() {
        overlayHelper = new GuideOverlay();
    }

    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();

        if (drawable == null)
            return null;

        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        else
            return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        overlayHelper.clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getImageBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            super.onDraw(canvas);
            if (overlayHelper.isEnabled()) {
                final float scale = getScale();
                final RectF r = getDisplayRect();

                overlayHelper.setScale(scale);
                // The offset places the overlay around the rectangle's center. For a rectangle
                // centered at (200, 150), 100 by 80, at scale 2, the offset is (100, 70).
                overlayHelper.setOffset(r.centerX() - (r.width() * scale / 2), r.centerY() - (r.height() * scale / 2));
                overlayHelper.setSize((int) r.width(), (int) r.height());
                overlayHelper.draw(canvas);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A null bitmap leaves the overlay's previous width unchanged.
        if (bitmap != null) {
            overlayHelper.updateBitmap(bitmap.getWidth());
        }
    }
}
