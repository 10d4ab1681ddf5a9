/*
 * Crops a pixel buffer to a rectangle that CropCookies give as fractions of the image size. It can
 * rotate the image first through EffectAlgorithm. run scales p1 and p2 to pixel coordinates and
 * checks them against the current size. It then copies the region out of the bitmap that
 * createCroppedBitmap builds, which subclasses may override. If that bitmap cannot be allocated,
 * it copies rows straight from the array instead. The final size goes to cropSize when present,
 * and the pixels go to the listener.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.ixlevia.telmelix.data.CropCookies;
import com.ixlevia.telmelix.data.EditableImage;

import logging.Logger2;

public class CropAlgorithm extends ImagePixelTask {
    protected CropCookies cropCookies;
    protected EditableImage cropSize;
    protected PointF p1;
    protected PointF p2;

    CropAlgorithm(int[] sourcePixels, PixelTaskListener pixelTaskListener,
                  int width, int height, EditableImage cropSize, CropCookies cropCookies) {
        super(sourcePixels, pixelTaskListener, width, height);
        this.cropCookies = cropCookies;
        this.cropSize = cropSize;
        this.p1 = new PointF();
        this.p2 = new PointF();
    }

    /**
     * Checks only that the rectangle's right and bottom edges fit inside width and height. For
     * example, with width 1000, p1.x=200.4 and p2.x=1200 give w=1000, and 200+1000 > 1000 fails.
     * Failures are sent to onMessage, not onError.
     */
    private boolean validateCrop(PointF p1, PointF p2, int previewWidth, int previewHeight) {
        int w = Math.round(p2.x - p1.x);
        int h = Math.round(p2.y - p1.y);
        if (Math.round(p1.x) + w > this.width) {
            String message = "Wrong crop input: p1.x=" + p1.x + " p2.x=" + p2.x + " dest width=" + this.width + " dest height=" + this.height + " bw=" + previewWidth + " bh=" + previewHeight;
            listener.onMessage(message);
            return false;
        }
        if (Math.round(p1.y) + h > this.height) {
            String message = "Wrong crop input: p1.y=" + p1.y + " p2.y=" + p2.y + " dest width=" + this.width + " dest height=" + this.height + " bw=" + previewWidth + " bh=" + previewHeight;
            listener.onMessage(message);
            return false;
        }
        return true;
    }

    protected Bitmap createCroppedBitmap() throws Error {
        return Bitmap.createBitmap(this.sourcePixels, 0, this.width, this.width, this.height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void run() {
        float angle = cropCookies.getAngle();
        p1 = cropCookies.getP1();
        p2 = cropCookies.getP2();
        // Cookie points are fractions of the image size, so p1=(0.1, 0.2) on a 1000x800 image
        // becomes (100, 160).
        p1 = new PointF(p1.x * width, p1.y * height);
        p2 = new PointF(p2.x * width, p2.y * height);
        // An invalid rectangle is not an error: the untouched source pixels go back at their
        // original size.
        if (!validateCrop(p1, p2, width, height)) {
            listener.onPixelsReady(sourcePixels, width, height);
            return;
        }
        if (angle != 0.0f) {
            // The rotation runs synchronously on this thread. Its callback swaps sourcePixels for
            // the rotated array, so everything below reads rotated pixels. The callback ignores
            // the width and height it is given, so width and height are kept.
            new EffectAlgorithm(sourcePixels, new NoOpAlgorithmListener() {
                @Override
                public void onPixelsReady(int[] dstPixels, int width, int height) {
                    sourcePixels = dstPixels;
                }
            }, width, height, -100, new float[]{angle}).run();
        }
        int w = Math.round(p2.x - p1.x);
        int h = Math.round(p2.y - p1.y);
        // The crop is written into the start of the source array with stride w, reusing its
        // memory. It reads from the bitmap's own copy of the pixels.
        int[] pixels = sourcePixels;
        try {
            Bitmap bitmap = createCroppedBitmap();
            bitmap.getPixels(pixels, 0, w, Math.max(0, Math.round(p1.x)), Math.max(0, Math.round(p1.y)), w, h);
            width = w;
            height = h;
        } catch (OutOfMemoryError e) {
            try {
                // The fallback needs a new w*h array because the source array is still read while
                // copying.
                pixels = new int[w * h];
            } catch (Throwable t) {
                if (listener != null) {
                    listener.onError(t);
                    return;
                }
            }
            // Copy the crop region row by row without an intermediate bitmap
            for (int y = 0; y < h; y++) {
                int destRowStart = y * w;
                // The offset uses the unrounded float corner, truncated after multiplying. For
                // p1=(100, 160), width 1000 and y=0, the row starts at 160100.
                int sourceRowStart = (int) ((p1.y + y) * width + p1.x);
                for (int x = 0; x < w; x++) {
                    pixels[x + destRowStart] = sourcePixels[x + sourceRowStart];
                }
            }
        } catch (IllegalArgumentException e) {
            Logger2.i(e, "p1 %s; round: %s, %s, p2 %s; round: %s, %s, crop size %s, %s, photo size %s, %s, angle %s", p1.toString(), Math.round(p1.x), Math.round(p1.y), p2.toString(), Math.round(p2.x), Math.round(p2.y), w, h, width, height, String.valueOf(angle));
            if (listener != null) {
                listener.onError(e);
                return;
            }
        }
        // Lets the caller's EditableImage learn the cropped dimensions.
        if (cropSize != null) {
            cropSize.setWidth(w);
            cropSize.setHeight(h);
        }
        if (listener != null) {
            listener.onPixelsReady(pixels, w, h);
        }
    }
}
