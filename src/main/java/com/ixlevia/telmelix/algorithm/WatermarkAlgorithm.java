/*
 * Draws watermark text onto the task's pixels. They are copied into an ARGB bitmap, and an
 * inactive EditorTextComponent covering the whole image gets the cookie's color and alpha. A
 * TextRenderer then lays out and draws the cookie's id, text, font and scale. The drawn pixels are
 * copied back into the same sourcePixels array, which the listener then receives.
 */
package com.ixlevia.telmelix.algorithm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.WatermarkCookies;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.TextRenderer;
import com.ixlevia.telmelix.visual.components.EditorTextComponent;

public class WatermarkAlgorithm extends ImagePixelTask {
    private WatermarkCookies watermarkCookies;

    public WatermarkAlgorithm(int[] sourcePixels, int srcW, int srcH, WatermarkCookies watermarkCookies, PixelTaskListener listener) {
        super(sourcePixels, listener, srcW, srcH);
        this.watermarkCookies = watermarkCookies;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(sourcePixels, 0, width, 0, 0, width, height);
            Context context = PSApplication.getInstance().getApplicationContext();
            Canvas canvas = new Canvas(bitmap);
            EditorTextComponent etc = new EditorTextComponent(context, 0);
            // Inactive, with bounds equal to the image, so the text is laid out against the full
            // picture.
            etc.setActive(false);
            etc.setBounds(0, 0, width, height);
            etc.initialize();
            etc.setTextColor(watermarkCookies.getWatermarkColor());
            etc.setTextAlpha(watermarkCookies.getWatermarkAlpha());
            TextRenderer trc = new TextRenderer(etc, watermarkCookies.getId(), false, watermarkCookies.getText(), width, height, watermarkCookies.getScale());

            trc.setFontId(watermarkCookies.getFontId());
            // prepare() runs after the font is set and before drawing.
            trc.prepare();
            trc.draw(canvas);
            bitmap.getPixels(sourcePixels, 0, bitmap.getWidth(), 0, 0,
                    bitmap.getWidth(), bitmap.getHeight());

            if (listener != null) {
                listener.onPixelsReady(sourcePixels, width, height);
            }
        } catch (Throwable throwable) {
            if (listener != null) {
                listener.onError(throwable);
            }
        } finally {
            // Runs on success and failure alike. The bitmap is still null here if createBitmap
            // threw.
            HackBitmapFactory.free(bitmap);
        }
    }
}
