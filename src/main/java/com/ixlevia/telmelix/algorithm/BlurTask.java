package com.ixlevia.telmelix.algorithm;

/**
 * Blurs an ARGB pixel array in place with three box-blur passes per axis, which comes close to a
 * gaussian of the given radius, and reports the blurred array to the listener. A radius below 1
 * leaves the pixels as they are.
 */
public class BlurTask extends ImagePixelTask {
    private final int radius;

    public BlurTask(int[] pixels, PixelTaskListener listener, int width, int height, int radius) {
        super(pixels, listener, width, height);
        this.radius = radius;
    }

    @Override
    public void run() {
        try {
            if (radius >= 1) {
                int[] buffer = new int[sourcePixels.length];
                for (int pass = 0; pass < 3; pass++) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    blurRows(sourcePixels, buffer, width, height, radius);
                    blurColumns(buffer, sourcePixels, width, height, radius);
                }
            }
            if (listener != null) {
                listener.onPixelsReady(sourcePixels, width, height);
            }
        } catch (Throwable t) {
            if (listener != null) {
                listener.onError(t);
            }
        }
    }

    /** Each output pixel is the mean of the 2 * radius + 1 pixels around it in its row, edges clamped. */
    private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
        int window = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = src[row + clamp(i, w)];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[row + x] = ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
                int out = src[row + clamp(x - r, w)];
                int in = src[row + clamp(x + r + 1, w)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /** The same mean taken down each column. */
    private static void blurColumns(int[] src, int[] dst, int w, int h, int r) {
        int window = 2 * r + 1;
        for (int x = 0; x < w; x++) {
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = src[clamp(i, h) * w + x];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int y = 0; y < h; y++) {
                dst[y * w + x] = ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
                int out = src[clamp(y - r, h) * w + x];
                int in = src[clamp(y + r + 1, h) * w + x];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}
