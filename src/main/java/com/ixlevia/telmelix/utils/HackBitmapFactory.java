/*
 * Routes bitmap creation and cropping through one shared BitmapAllocator. alloc turns creation
 * failures into IllegalArgumentException and logs bad crop sizes, and free only logs the size in
 * full builds without releasing anything.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import logging.Logger2;

/**
 * The bitmap factory which hides all specific logic around bitmap allocation, etc.
 *
 */
public class HackBitmapFactory {

    /**
     * One stateless allocator shared by all the static methods.
     */
    private static final BitmapAllocator factory = new BitmapAllocator();

    public static Bitmap alloc(int alloc_dx, int alloc_dy, Bitmap.Config config) {
        return factory.create(alloc_dx, alloc_dy, config);
    }

    /**
     * A null bitmap is ignored; otherwise the only effect is a log line in full builds.
     */
    public static void free(Bitmap bitmap) {
        if (bitmap != null) {
            factory.logFree(bitmap);
        }
    }

    public static void hackBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            factory.hack(bitmap);
        }
    }

    public static Bitmap alloc(Bitmap bitmap, int x, int y, int width, int height, Matrix m, boolean filter) {
        return factory.cropBitmap(bitmap, x, y, width, height, m, filter);
    }

    static class BitmapAllocator {

        /**
         * Any Exception from createBitmap, such as from a non-positive size, is logged with its
         * dimensions and rethrown with the original as its cause. OutOfMemoryError is an Error, so
         * it passes through uncaught.
         */
        public Bitmap create(int alloc_dx, int alloc_dy, Bitmap.Config config) {
            try {
                return Bitmap.createBitmap(alloc_dx, alloc_dy, config);
            } catch (Exception e) {
                Logger2.warn(e, "alloc_dx %s, alloc_dy %s", alloc_dx, alloc_dy);
                throw new IllegalArgumentException("Can't alloc bitmap", e);
            }
        }

        public Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height, Matrix m, boolean filter) {
            // Bad sizes are only logged here; the following createBitmap call still rejects them.
            if (width <= 0 || height <= 0) {
                Logger2.warn(new IllegalArgumentException("Wrong bitmap parameters"), "width %s, height %s", width, height);
            }

            return Bitmap.createBitmap(bitmap, x, y, width, height, m, filter);

        }

        public void logFree(Bitmap bitmap) {
            if (FeatureFlags.FULL_VERSION) {
                System.out.println("::::Free bitmap, w: " + bitmap.getWidth() + " h: " + bitmap.getHeight());
            }
        }

        public void hack(Bitmap bitmap) {

        }
    }
}
