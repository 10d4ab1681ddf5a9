/*
 * Resizes a pixel array to a target size with filtered bitmap scaling. run either rescales the
 * current pixels or, when the current width or height is zero, decodes the image again from
 * sizeHolder at the target size. It then replaces sourcePixels, records the new size in sizeHolder
 * and reports through the listener. scalePixels is a standalone helper that rescales back into the
 * caller's own array.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;

import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import logging.Logger2;

public class RotateAlgorithm extends ImagePixelTask {
    
    private int targetWidth;
    private int targetHeight;

    /**
     * Receives the new width and height after a resize, and is the decode source when there are no
     * current pixels.
     */
    private EditableImage sizeHolder;
    
    /**
     * @param w - current width
     * @param h - current height
     * @param targetWidth - new width
     * @param targetHeight - new height
     */
    public RotateAlgorithm(int[] pixels, EditableImage sizeHolder, PixelTaskListener listener, int w, int h, int targetWidth, int targetHeight) {
        super(pixels, listener, w, h);
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.sizeHolder = sizeHolder;
        Logger2.d("::::Rotate algorithm data: w: %s,  h: %s, new_w: %s, new_h: %s", w, h, targetWidth, targetHeight);
    }

    /**
     * Scales the pixels in place to the new size.
     * @throws java.lang.OutOfMemoryError
     */
    public static void scalePixels(int[] pixels, int w, int h, int newW, int newH) {
        Bitmap out = null;
        Bitmap scaled = null;
        try {
            out = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
            scaled = Bitmap.createScaledBitmap(out, newW, newH, true);
            // createScaledBitmap can return its source unchanged when the size matches, so out is
            // freed only when a separate bitmap was made.
            if (out != scaled) {
                HackBitmapFactory.free(out);
                out = null;
            }

            scaled.getPixels(pixels, 0, newW, 0, 0, newW, newH);
            HackBitmapFactory.free(scaled);
        } catch (OutOfMemoryError e) {
            HackBitmapFactory.free(out);
            HackBitmapFactory.free(scaled);
            OutOfMemoryError error = new OutOfMemoryError();
            throw error;
        }
    }
    
    @Override
    public void run() {
        Bitmap out = null;
        Bitmap scaled = null;
        try {
            // When the size already matches, the pixels are passed on as they are, without
            // creating any bitmap.
            if (width != targetWidth || height != targetHeight) {
                if (width == 0 || height == 0) {
                    scaled = sizeHolder.decodeBitmap(targetWidth, targetHeight);
                } else {
                    out = Bitmap.createBitmap(sourcePixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
                    scaled = Bitmap.createScaledBitmap(out, targetWidth, targetHeight, true);
                }

                if (out != scaled) {
                    HackBitmapFactory.free(out);
                }

                width = targetWidth;
                height = targetHeight;
                // A new array is allocated because the target size may need more entries than the
                // old one.
                sourcePixels = new int[width * height];
                scaled.getPixels(sourcePixels, 0, width, 0, 0, width, height);
                HackBitmapFactory.free(scaled);

                sizeHolder.setWidth(width);
                sizeHolder.setHeight(height);
            }
            listener.onPixelsReady(sourcePixels, width, height);
        } catch (Throwable e) {
            // Either bitmap may still be null here, depending on where the failure happened.
            HackBitmapFactory.free(out);
            HackBitmapFactory.free(scaled);
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
    
}
