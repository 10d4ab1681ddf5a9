/*
 * Draws a coloured outline around a mask and composites background, outline and transformed image
 * into sourcePixels. outlineBitmap is set only by onMaskApplied, so that callback must have
 * supplied a bitmap before applyOutline runs. The layers are drawn bottom to top: background,
 * outline, then the image, so the image covers the outline's inner part.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ixlevia.telmelix.data.cookie.OutlineCookies;
import com.ixlevia.telmelix.utils.BitmapUtils;
import logging.Logger2;

public class OutlineAlgorithm extends SolteRiaAlgorithm {
    private final OutlineCookies cookies;
    private Bitmap outlineBitmap;

    public OutlineAlgorithm(int[] pixels, int width, int height, OutlineCookies cookies, PixelTaskListener listener) {
        super(pixels, width, height, cookies, listener);
        this.cookies = cookies;
    }

    @Override
    public void run() {
        try {
            renderToPixels();
        } catch (Throwable e) {
            // Errors are logged at debug level only, then forwarded to the callback if there is
            // one.
            Logger2.debug("::::Some error in Outline Algorithm: %s", e.getMessage());
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    @Override
    protected void onMaskApplied(Bitmap editableMask) {
        this.outlineBitmap = editableMask;
    }

    private void renderToPixels() throws Throwable {
        Bitmap sourceImage = createBackgroundBitmap();

        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(resultBitmap);

        // This mutates the shared cookies object, so transparency stays off after this run.
        cookies.setTransparentBackground(false);
        drawBackground(resultCanvas, resultBitmap);
        applyOutline();
        drawOutlineBitmap(resultCanvas);
        drawTransformedImage(resultCanvas, sourceImage);

        // Copies the composite row by row with stride width, so sourcePixels must hold at least
        // width*height ints.
        resultBitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);

        if (callback != null) {
            callback.onPixelsReady(sourcePixels, width, height);
        }
    }

    private void drawOutlineBitmap(Canvas resultCanvas) {
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        resultCanvas.drawBitmap(outlineBitmap, 0, 0, bitmapPaint);
    }

    private void applyOutline() {
        float outlineDistance = cookies.getDistance();
        float outlineWidth = cookies.getWidth();
        int outlineColor = cookies.getColor();
        // Each 0.1 of distance adds one pass, truncated. For example, 0.35 gives 3 passes and 0
        // gives none.
        int passesCount = (int) (outlineDistance * 10);

        // Scales by the shorter side. For a 1000x1500 image the factor is 40, so width 0.5 becomes
        // 20, and the step becomes 20.
        outlineWidth =  outlineWidth * (Math.min(width, height) / 2500f * 100);
        float step = Math.min(width, height) / 2500f * 100 * 0.5f;
        NDKBridge ndkBridge = new NDKBridge();
        int[] pixels = BitmapUtils.getPixelArray(outlineBitmap);
        // Each pass draws a white outline of width step and reads it back, growing the shape by
        // one step.
        for (int i = 0; i < passesCount; i++) {
            ndkBridge.drawSegmentationOutline(pixels, outlineBitmap, Color.WHITE, step);
            BitmapUtils.getBitmapPixels(outlineBitmap, pixels);
        }
        // The grown shape survives in pixels, so the final coloured outline is traced around it.
        outlineBitmap.eraseColor(Color.TRANSPARENT);
        ndkBridge.drawSegmentationOutline(pixels, outlineBitmap, outlineColor, outlineWidth);
    }

}
