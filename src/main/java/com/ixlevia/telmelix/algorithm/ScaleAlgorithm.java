/*
 * Resizes the working pixels by separate horizontal and vertical factors without filtering. It
 * then reports the new size to the shared editable image and the listener.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;

import com.ixlevia.telmelix.core.PSApplication;

class ScaleAlgorithm extends ImagePixelTask {
    private float scaleX;
    private float scaleY;

    ScaleAlgorithm(PixelTaskListener listener, int[] pixels, float scaleX, float scaleY, int w, int h) {
        super(pixels, listener, w, h);
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public void run() {
        try {
            // Sizes are truncated, so 1001 × 0.5 gives 500. A factor that yields zero makes bitmap
            // creation throw, and that failure goes to onError.
            int newWidth = (int) (width * scaleX);
            int newHeight = (int) (height * scaleY);

            Bitmap b = Bitmap.createBitmap(sourcePixels, width, height, Bitmap.Config.ARGB_8888);
            b = Bitmap.createScaledBitmap(b, newWidth, newHeight, false);

            // The buffer is replaced only when it must grow. When shrinking, the old array is kept
            // and only its first newWidth×newHeight entries hold the result, so consumers must go
            // by the reported size.
            if (newWidth * newHeight > sourcePixels.length) {
                sourcePixels = new int[newWidth * newHeight];
            }

            b.getPixels(sourcePixels, 0, newWidth, 0, 0, newWidth, newHeight);

            PSApplication.getEditableImage().setWidth(newWidth);
            PSApplication.getEditableImage().setHeight(newHeight);

            listener.onPixelsReady(sourcePixels, newWidth, newHeight);
        } catch (Throwable t) {
            if (listener != null) {
                listener.onError(t);
            }
        }
    }
}
