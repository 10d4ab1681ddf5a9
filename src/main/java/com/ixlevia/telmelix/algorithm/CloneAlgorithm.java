/*
 * Cuts the area painted in a CloneCookie's history out of the source image. The pixels are masked
 * with the rendered history, then cropped to the rectangle the mask renderer reports. The task's
 * pixels and size are replaced with that crop. The new size is also written to the EditableImage
 * before the listener gets the pixels.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.ixlevia.cloningstamp.components.CloneCookie;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.HackBitmapFactory;

class CloneAlgorithm extends ImagePixelTask {
    private final EditableImage source;
    private final PixelTaskListener listener3;
    private final CloneCookie cloneCookie;

    /**
     * Filled by renderHistoryOverArgb while the mask renders, and read only after
     * applyMaskToBitmap returns, so the crop depends on that order.
     */
    private final RectF cropRect = new RectF();

    CloneAlgorithm(int[] sourcePixels, EditableImage source, PixelTaskListener listener, CloneCookie cloneCookie) {
        // The task size comes from the EditableImage, not from separate arguments.
        super(sourcePixels, listener, source.getWidth(), source.getHeight());
        this.cloneCookie = cloneCookie;
        this.listener3 = listener;
        this.source = source;
    }

    private void renderClone() throws Throwable {
        var prevBitmap = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);
        prevBitmap.setPixels(sourcePixels, 0, width, 0, 0, width, height);
        prevBitmap.setHasAlpha(true);

        var bitmap = applyMaskToBitmap(prevBitmap);

        // A negative origin is clamped to 0. The crop size is cut back so it ends at the bitmap
        // edge. For example, x = 900 and w = 200 on a 1000-wide bitmap gives a width of 100.
        int x = (int)Math.max(0, cropRect.left);
        int y = (int)Math.max(0, cropRect.top);
        int w = (int)cropRect.width();
        int h = (int)cropRect.height();

        var cloneBitmap = HackBitmapFactory.alloc(bitmap, x, y, (x + w > bitmap.getWidth()) ? (bitmap.getWidth() - x) : w, (y + h > bitmap.getHeight()) ? (bitmap.getHeight() - y) : h, null, false);
        cloneBitmap.setHasAlpha(true);
        HackBitmapFactory.free(bitmap);

        // From here on width, height and sourcePixels describe only the cropped area.
        width = cloneBitmap.getWidth();
        height = cloneBitmap.getHeight();
        sourcePixels = new int[width * height];
        cloneBitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
        HackBitmapFactory.free(cloneBitmap);

        if (source != null) {
            source.setWidth(width);
            source.setHeight(height);
        }

        if (listener3 != null) {
            listener3.onPixelsReady(sourcePixels, width, height);
        }
    }

    public Bitmap applyMaskToBitmap(Bitmap bitmap) throws Throwable {
        final Paint paintDstIn = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // DST_IN keeps the bitmap's pixels only where the mask has alpha, scaling their alpha by
        // the mask's.
        paintDstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        Bitmap maskBitmap = renderHistoryMask();
        final Canvas c = new Canvas(bitmap);
        c.drawBitmap(maskBitmap, 0, 0, paintDstIn);

        HackBitmapFactory.free(maskBitmap);
        return bitmap;
    }

    public Bitmap renderHistoryMask() throws Throwable {
            var bitmap = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);
            MaskRenderer.renderHistoryOverArgb(sourcePixels, width, height, bitmap, cloneCookie.getHistory(), cropRect, true, false, false, false);

            return bitmap;
    }

    @Override
    public void run() {
        try {
            renderClone();
        } catch (Throwable t) {
            if (listener3 != null) {
                listener3.onError(t);
            }
        }
    }
}
