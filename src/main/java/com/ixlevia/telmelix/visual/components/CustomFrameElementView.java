/*
 * An ImageView that shows a supplied image placed by its own matrix and, when enabled, paints an
 * overlay bitmap from a drawable resource on top of it. setFrameImage sets the image and the
 * visibility flag, centers the image in a square whose side is the layout_shadowed_frame_bg_size
 * dimension, turns it 90 degrees when the application's current photo is portrait, and zeroes the
 * overlay offsets. onDraw then draws the overlay only if FrameElementManager has an element for
 * this view's id, the flag is set, and ContentAvailability contains that element's pack id.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.ContentAvailability;
import com.ixlevia.telmelix.utils.FrameElementManager;

public class CustomFrameElementView extends ImageView {
    private Bitmap frameBitmap;
    /**
     * Overlay position used by onDraw; the -1 start never shows, because frameVisible stays false
     * until setFrameImage sets both offsets to 0.
     */
    private int offsetX = -1;
    private int offsetY = -1;
    private boolean frameVisible = false;

    public CustomFrameElementView(Context context) {
        this(context, null);
    }

    public CustomFrameElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFrameElementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX scale type makes the ImageView honour setImageMatrix instead of scaling the image
        // itself.
        setScaleType(ScaleType.MATRIX);
        frameBitmap = BitmapUtils.decodeBitmap(getResources(), R.drawable.color_picker_alpha);
    }

    /**
     * bmp must be non-null, since its size is read. Integer division centers it: with a 300 px
     * square and a 200x100 bitmap the translation is (50, 100).
     */
    public final void setFrameImage(Bitmap bmp, boolean isVisible) {
        super.setImageBitmap(bmp);
        this.frameVisible = isVisible;
        Matrix matrix = new Matrix();
        // Center the image inside the frame background area
        matrix.preTranslate((PSApplication.getContext().getResources().getDimensionPixelSize(com.ixlevia.telmelix.R.dimen.layout_shadowed_frame_bg_size) - bmp.getWidth()) / 2,
                (PSApplication.getContext().getResources().getDimensionPixelSize(com.ixlevia.telmelix.R.dimen.layout_shadowed_frame_bg_size) - bmp.getHeight()) / 2);
        // Rotate for portrait photos
        if (PSApplication.getInstance().getPhoto().getWidth() < PSApplication.getInstance().getPhoto().getHeight()) {
            // postRotate runs after the translation and turns about the square's center, so the
            // rotated image stays centered.
            matrix.postRotate(90.0f, PSApplication.getContext().getResources().getDimensionPixelSize(
                    com.ixlevia.telmelix.R.dimen.layout_shadowed_frame_bg_size) / 2, PSApplication.getContext().getResources().getDimensionPixelSize(
                    com.ixlevia.telmelix.R.dimen.layout_shadowed_frame_bg_size) / 2);
        }
        offsetY = 0;
        offsetX = 0;
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        // Redraws so onDraw sees the new image and visibility flag.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (FrameElementManager.getInstance().getElement(getId()) != null && frameVisible && ContentAvailability.getInstance().contains(FrameElementManager.getInstance().getElement(getId()).getPackId())) {
            // Decodes the overlay again if it has not been decoded yet or its pixels were
            // recycled.
            if (frameBitmap == null || frameBitmap.isRecycled()) {
                frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_picker_alpha);
            }
            // Drawn after super.onDraw so it lies over the image, unscaled and without a Paint.
            canvas.drawBitmap(frameBitmap, offsetX, offsetY, null);
        }
    }
}
