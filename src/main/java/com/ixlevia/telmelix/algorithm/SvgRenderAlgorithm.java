/*
 * Draws a list of stickers over the image pixels. run optionally keeps a copy of the untouched
 * pixels in resultPixels, then loads sourcePixels into a bitmap. It draws each sticker in list
 * order with the pack key looked up for its id, and copies the bitmap back into sourcePixels
 * before notifying the listener. The static helpers turn a drawing exception into a false return.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;

import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.StickersStore;
import com.ixlevia.telmelix.utils.packs.PackKey;

import app.overlay.StickerRenderer;

import java.util.Vector;

public class SvgRenderAlgorithm extends ImagePixelTask {
    private final boolean keepCopy;
    private final Vector<SvgCookies> svgCookies;

    public SvgRenderAlgorithm(int[] source, PixelTaskListener listener, int w, int h, Object co, boolean keepCopy) {
        super(source, listener, w, h);
        // co is expected to be a Vector of SvgCookies; the element type is not checked here, so a
        // wrong element would fail later in run.
        svgCookies = (Vector<SvgCookies>) co;
        this.keepCopy = keepCopy;
    }

    public static boolean drawSvg(Bitmap bitmap, SvgCookies cookies) {
        final PackKey pk = StickersStore.getKeyForStickerId(cookies.getId());
        return drawSvgWithPack(bitmap, cookies, pk);
    }

    public static boolean drawSvgWithPack(Bitmap bitmap, SvgCookies cookies, PackKey pk) {
        try {
            Canvas canvas = new Canvas(bitmap);
            return drawSvgOnCanvas(canvas, cookies, pk);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean drawSvgOnCanvas(Canvas canvas, SvgCookies cookies, PackKey pk) {
        try {
            StickerRenderer.drawStickerWithDefaults(canvas, cookies, pk);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            if (keepCopy) {
                // The copy array is reused when its length already matches and replaced otherwise.
                if (resultPixels == null || resultPixels.length != sourcePixels.length) {
                    resultPixels = new int[sourcePixels.length];
                }

                System.arraycopy(sourcePixels, 0, resultPixels, 0, sourcePixels.length);
            }

            bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            bitmap.setPixels(sourcePixels, 0, width, 0, 0, width, height);

            // Later stickers are drawn over earlier ones; a sticker whose draw fails returns false
            // and is passed over without stopping the loop.
            for (int i = 0; i < svgCookies.size(); i++) {
                final PackKey pk = StickersStore.getKeyForStickerId(svgCookies.elementAt(i).getId());
                drawSvgWithPack(bitmap, svgCookies.elementAt(i), pk);
            }

            bitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);

            if (listener != null) {
                listener.onPixelsReady(sourcePixels, width, height);
            }
        } catch (Throwable e) {
            logging.Logger2.logException(e);
            if (listener != null) {
                listener.onError(e);
            }
        } finally {
            // The bitmap is freed on both success and error.
            HackBitmapFactory.free(bitmap);
        }
    }
}
