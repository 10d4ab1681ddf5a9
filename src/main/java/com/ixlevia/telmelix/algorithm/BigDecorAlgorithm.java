/*
 * Crops the working image to a square along its longer side, draws the cookie's large decoration
 * sticker over it, and reports the new pixels. The pixels go into a bitmap, which is cropped,
 * drawn on and read back, and the shared editable image's size is updated before the listener is
 * called.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.BigDecorCookie;
import com.ixlevia.telmelix.utils.StickersStore;
import com.ixlevia.telmelix.utils.packs.PackKey;

import app.overlay.StickerRenderer;

class BigDecorAlgorithm extends ImagePixelTask {
    /**
     * Supplies the crop offset and the sticker that is drawn.
     */
    private BigDecorCookie decorCookie;

    BigDecorAlgorithm(PixelTaskListener listener, int[] pixels, int w, int h, BigDecorCookie cookie) {
        super(pixels, listener, w, h);
        this.decorCookie = cookie;
    }

    @Override
    public void run() {
        try {
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            b.setPixels(sourcePixels, 0, width, 0, 0, width, height);
            // The offset is a fraction of the shorter side, so for a 1200x800 image with offset
            // 0.25 the crop starts at x = 200 and keeps 800x800. Square images skip cropping.
            if (b.getWidth() > b.getHeight()) {
                b = Bitmap.createBitmap(b, (int) (decorCookie.getOffset() * b.getHeight()), 0, b.getHeight(), b.getHeight());
            } else if (b.getWidth() < b.getHeight()) {
                b = Bitmap.createBitmap(b, 0, (int) (decorCookie.getOffset() * b.getWidth()), b.getWidth(), b.getWidth());
            }
            Canvas canvas = new Canvas(b);
            // Looks up the pack key for the sticker's id, which the renderer takes along with the
            // sticker.
            PackKey bigDecorKey = StickersStore.getKeyForStickerId(decorCookie.getDecorCookie().getId());
            StickerRenderer.drawImageSticker(canvas, decorCookie.getDecorCookie(), false, true, bigDecorKey);

            // A new buffer is needed because the crop shrinks the image. The locals below shadow
            // the task's width and height fields, which keep the old size.
            sourcePixels = new int[b.getWidth() * b.getHeight()];
            b.getPixels(sourcePixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            int width = b.getWidth();
            int height = b.getHeight();

            PSApplication.getEditableImage().setWidth(width);
            PSApplication.getEditableImage().setHeight(height);

            if (listener != null) {
                listener.onPixelsReady(sourcePixels, width, height);
            }
        } catch (Throwable t) {
            if (listener != null) {
                listener.onError(t);
            }
        }
    }
}
