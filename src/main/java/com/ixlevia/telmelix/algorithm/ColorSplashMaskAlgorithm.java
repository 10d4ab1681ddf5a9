/*
 * Mixes a filtered image with the original through a mask painted from the colour-splash brush
 * history. The constructor shares the filter task's pixel arrays, listener and size. run executes
 * the filter without a listener and then calls applySplashMask with the filtered and original
 * pixels. The mask takes the last history entry's static-mask flip, offset and scale before both
 * arrays go to the native bridge, and the filtered array is what the listener receives.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixlevia.colorsplash.components.ColorSplashCookie;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.utils.HackBitmapFactory;

import java.util.Vector;

public class ColorSplashMaskAlgorithm extends ImagePixelTask {
    protected EffectAlgorithm filterTask;
    protected ColorSplashCookie colorSplashCookie;

    public ColorSplashMaskAlgorithm(EffectAlgorithm filterTask, ColorSplashCookie colorSplashCookie) {
        super(filterTask.sourcePixels, filterTask.listener, filterTask.width, filterTask.height);
        this.colorSplashCookie = colorSplashCookie;

        this.filterTask = filterTask;
        // resultPixels keeps a copy of the original image for the mix; the filter works in
        // sourcePixels.
        this.filterTask.writeToResult = true;
    }

    /**
     * dst holds the filtered pixels and src the original; errors here are reported to the listener
     * directly, and the finally block frees whichever mask bitmap is current.
     */
    private void applySplashMask(int[] dst, int[] src) {
        Bitmap squareHistoryBitmap = null;

        try {
            Vector<ColorSplashPath> squareHistory = colorSplashCookie.getHistory();

            squareHistoryBitmap = HackBitmapFactory.alloc(width, height, Config.ARGB_8888);
            squareHistoryBitmap.eraseColor(0x00000000);
            // The history is drawn over a transparent start: the brushed areas keep their colour.
            MaskRenderer.renderHistoryOverArgb(dst, width, height, squareHistoryBitmap, squareHistory, null, false, true, false, false);

            // With an empty history the transform is skipped and the plainly rendered bitmap is
            // used.
            if (!squareHistory.isEmpty()) {
                final ColorSplashPath lastState = squareHistory.lastElement();
                final float scaleFactor = lastState.getStaticMaskScale();
                final float translateX = lastState.getStaticMaskOffsetX() * width;
                final float translateY = lastState.getStaticMaskOffsetY() * height;
                final boolean flipH = lastState.isStaticMaskFlipH();
                final boolean flipV = lastState.isStaticMaskFlipV();

                Bitmap bitmapWithZoom = HackBitmapFactory.alloc(width, height, Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmapWithZoom);

                // Canvas operations apply to drawn points in reverse order: each point is scaled,
                // then offset, then flipped about the image centre; an offset of 0.25 on width 800
                // is a 200-pixel shift.
                canvas.scale(flipH ? -1 : 1, flipV ? -1 : 1, width / 2f, height / 2f);
                canvas.translate(translateX, translateY);
                canvas.scale(scaleFactor, scaleFactor);
                canvas.drawBitmap(squareHistoryBitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                // The untransformed bitmap is freed at once and replaced, so the finally block
                // frees only the transformed one.
                HackBitmapFactory.free(squareHistoryBitmap);
                squareHistoryBitmap = bitmapWithZoom;
            }

            NDKBridge bridge = new NDKBridge();
            bridge.applyBrushRegionARGB(dst, squareHistoryBitmap, src, -500, 0, 0, 0, width, height, width, height, 0f);

            if (listener != null) {
                listener.onPixelsReady(dst, width, height);
            }
        } catch (Throwable e) {
            if (listener != null) {
                listener.onError(e);
            }
        } finally {
            HackBitmapFactory.free(squareHistoryBitmap);
        }
    }

    @Override
    public void run() {
        try {
            // Clearing the filter's listener stops it from reporting the filtered image before the
            // mask is applied.
            filterTask.listener = null;
            filterTask.run();

            applySplashMask(filterTask.sourcePixels, filterTask.resultPixels);
        } catch (Throwable e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
