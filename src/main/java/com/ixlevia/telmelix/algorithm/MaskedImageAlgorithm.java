/*
 * Runs a wrapped pixel task and then blends its output with that task's original pixels through a
 * mask built from the cookie's mask id, brush history, opacity and inversion flag. The constructor
 * takes over the wrapped task's listener, so only this wrapper reports pixels or errors. run()
 * executes the wrapped task on the same thread. It then either passes the pixels straight through
 * or builds the mask, transforms it and composites it in native code.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.MaskBitmapCache;

import java.util.Vector;

import logging.Logger2;

public class MaskedImageAlgorithm extends ImagePixelTask {
    private final ImagePixelTask source;
    protected MaskAlgorithmCookie cookie;

    public MaskedImageAlgorithm(ImagePixelTask source, MaskAlgorithmCookie cookie) {
        // Shares the wrapped task's pixel array, listener and dimensions, so both tasks work on
        // the same image size.
        super(source.sourcePixels, source.listener, source.width, source.height);
        this.cookie = cookie;
        this.source = source;
        // Clearing the wrapped task's listener stops it from reporting its unmasked result before
        // the mask is applied.
        source.listener = null;
        // An effect source writes to its result array only when a mask will follow, because
        // renderMask reads resultPixels while the pass-through path hands on sourcePixels.
        if (source instanceof EffectAlgorithm) {
            ((EffectAlgorithm) source).writeToResult = needsMask();
        }
    }
    
    /**
	 * Create a mask from the mask id and the brush history of the cookie
	 * 
	 * @param cookie
	 *        the mask cookie
	 * @param tempBitmap
	 *        bitmap reused when it has the requested size
	 * @param resultPixels
	 *        the image pixels
	 */
    public static Bitmap createMask(MaskAlgorithmCookie cookie, int w, int h, Bitmap tempBitmap, int[] resultPixels) throws Throwable {
    	Logger2.debug("::::create mask, cookie: %s", cookie);

    	Bitmap result = null;
        int maskId = cookie.getMaskId();
        Vector<ColorSplashPath> mColorSplashHistory = cookie.getUndoHistory();
        // Ids above 1 start from a cached mask bitmap; 0 or 1 start from an all-white bitmap.
        if (maskId > 1) {
            result = MaskBitmapCache.getInstance().getMaskBitmap(maskId, w, h, true);
            int maskPixels[] = new int[w * h];
            // Inversion is folded into the mask conversion only when there is no brush history.
            boolean inverseMask = mColorSplashHistory.size() == 0 && cookie.isMaskInverted();
            new NDKBridge().setJPEGMaskToAlphaMask(result, maskPixels, w, h, inverseMask);
            // The alpha mask, the history rendering and the opacity change below write into this
            // bitmap, so an immutable one is replaced by a mutable copy.
            if (!result.isMutable()) {
            	result = BitmapUtils.copyBitmapViaCacheFile(result, true);
            }
            result.setPixels(maskPixels, 0, w, 0, 0, w, h);
        } else {
            // The caller's bitmap is reused only on an exact size match; otherwise a new ARGB_8888
            // bitmap is allocated.
            if (tempBitmap != null && tempBitmap.getWidth() == w && tempBitmap.getHeight() == h) {
                result = tempBitmap;
            } else {
            	result = HackBitmapFactory.alloc(w, h, Bitmap.Config.ARGB_8888);
            }
            result.eraseColor(0xFFFFFFFF);
        }

        MaskRenderer.renderHistoryOverArgb(resultPixels, w, h, result, mColorSplashHistory, null, true, true, true, false);

        // Opacity is applied only strictly between 0 and 255, so 0 and 255 leave the mask alpha
        // unchanged.
        if (cookie.getMaskOpacity() > 0 && cookie.getMaskOpacity() < 255) {
            new NDKBridge().setBitmapAlpha(result, cookie.getMaskOpacity());
        }

        return result;
    }

    public static Bitmap createScaledMask(MaskAlgorithmCookie cookie, EditableImage ei, int w, int h) throws Throwable {
        Bitmap bitmap = ei.getBitmap();
        // The mask is built at the image bitmap's full size and only then scaled to w by h.
        Bitmap mask = createMask(cookie, bitmap.getWidth(), bitmap.getHeight(), null, ei.getPixelsArray());
        return BitmapUtils.scaleBitmap(mask, w, h, true);
    }

    private boolean needsMask() {
        int maskId = cookie.getMaskId();
        int size = cookie.getUndoHistory().size();

        // Example: mask id 1, empty history, opacity 255 and no inversion give false, so run()
        // forwards the pixels unmasked.
        return maskId > 1 || size > 0 || cookie.getMaskOpacity() != 255 || cookie.isMaskInverted();
    }

    private void renderMask(int[] resultPixels, int[] sourcePixels) {
        try {
            int size = cookie.getUndoHistory().size();

            // create mask
            Bitmap mask = createMask(cookie, width, height, null, resultPixels);
            // Scale, flip and offset from the cookie are applied only when brush history exists.
            if (size != 0) {
                float scale = cookie.getScale();
                int sx = cookie.isFlipH() ? -1 : 1;
                int sy = cookie.isFlipV() ? -1 : 1;
                float x = cookie.getOffsetX() * width;
                float y = cookie.getOffsetY() * height;

                Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (!scaled.isMutable()) {
                	scaled = BitmapUtils.copyBitmapViaCacheFile(scaled, true);
                }

                Canvas canvas = new Canvas(scaled);
                // Canvas steps apply in order: mirror about the centre, translate by the offset as
                // a fraction of size (0.1 of width 1000 is 100 px), then scale.
                canvas.scale(sx, sy, width >> 1, height >> 1);
                canvas.translate(x, y);
                canvas.scale(scale, scale);
                canvas.drawBitmap(mask, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
                mask = scaled;
            }

            // renders the original image using mask
            new NDKBridge().applyBrushRegionARGB(resultPixels, mask, sourcePixels, -500, 0, 0, 0, width, height, width, height, 1.0f);
            if (listener != null) {
                listener.onPixelsReady(resultPixels, width, height);
            }
        } catch (Throwable e) {
        	Logger2.exception(e);
        	if (listener != null) {
        		listener.onError(e);
        	}
        }
    }

    @Override
    public void run() {
        try {
            source.run();
            // The wrapped task has finished at this point, so its pixel arrays hold their final
            // values.
            if (needsMask()) {
                renderMask(source.resultPixels, source.sourcePixels);
            } else {
                if (listener != null) {
                    listener.onPixelsReady(source.sourcePixels, width, height);
                }
            }
        } catch (Throwable e) {
            Logger2.error(e, "::::Error #177651: ");
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
