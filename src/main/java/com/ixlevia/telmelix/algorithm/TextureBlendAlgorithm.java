/*
 * Blends a texture image over the source pixels with a chosen draw mode, opacity and optional
 * mask. run draws the transformed texture into a separate canvas bitmap, on top of the source
 * itself in multiply mode, and cuts that layer with DST_IN through the mask from buildMask. It
 * then draws the layer onto a copy of the source with the cookie's opacity and, for modes other
 * than multiply and normal, its transfer mode. The result is copied back into sourcePixels and
 * given to the listener; any failure goes to onError.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.ixlevia.telmelix.data.BlendAlgorithmCookie;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.BlendPorterDuff;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.MaskBitmapCache;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.packs.PackKey;

import java.util.Vector;

public class TextureBlendAlgorithm extends ImagePixelTask {
    private final BlendAlgorithmCookie blendCookie;

    public TextureBlendAlgorithm(int[] source, PixelTaskListener listener, int w, int h, BlendAlgorithmCookie blendCookie) {
        super(source, listener, w, h);
        this.blendCookie = blendCookie;
    }

    /**
     * For maskId above 1 the cached mask image is turned into alpha by the native bridge, inverted
     * only when there is no brush history; otherwise the mask starts fully opaque white. The brush
     * history is rendered over it in both cases.
     */
    private Bitmap buildMask(MaskAlgorithmCookie cookie) throws Throwable {
        final int maskId = cookie.getMaskId();
        Vector<ColorSplashPath> history = cookie.getUndoHistory();

        Bitmap mask;

        if (maskId > 1) {
            Bitmap jpegMask = MaskBitmapCache.getInstance().getMaskBitmap(maskId, width, height, true);
            int[] rawPixels = new int[width * height];
            boolean isMaskInvertedWithoutHistory = history.size() == 0 && cookie.isMaskInverted();
            new NDKBridge().setJPEGMaskToAlphaMask(jpegMask, rawPixels, width, height, isMaskInvertedWithoutHistory);

            mask = HackBitmapFactory.alloc(width, height, Config.ARGB_8888);
            mask.setPixels(rawPixels, 0, width, 0, 0, width, height);
        } else {
            mask = HackBitmapFactory.alloc(width, height, Config.ARGB_8888);
            mask.eraseColor(0xFFFFFFFF);
        }

        MaskRenderer.renderHistoryOverArgb(sourcePixels, width, height, mask, history, null, true, true, true, false);

        return mask;
    }

    @Override
    public void run() {
        try {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

            Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            // Canvas needs a mutable bitmap, so an immutable one is swapped for a mutable copy.
            if (!canvasBitmap.isMutable()) {
                canvasBitmap = BitmapUtils.copyBitmapViaCacheFile(canvasBitmap, true);
            }

            Canvas canvas = new Canvas(canvasBitmap);

            PackKey packKey = null;

            // Texture id -1 leaves the pack key null; the photo path is still looked up for it.
            if (blendCookie.getTextureId() != -1) {
                packKey = TextureRepository.getInstance().getPackKey(blendCookie.getTextureId());
            }

            PhotoPath photoPath = TextureRepository.getInstance().getPhotoPathOf(blendCookie.getTextureId());
            // Decoded against the image's longer side, then rotated by the photo's orientation.
            Bitmap b = BitmapLoader.decodeScaled(photoPath, packKey, Math.max(width, height));
            b = BitmapUtils.rotateBitmap(b, OrientationUtils.getRotationDegrees(photoPath));
            final float scale = blendCookie.getScale();

            final float tx = blendCookie.getOffsetX() * width;
            final float ty = blendCookie.getOffsetY() * height;

            Matrix matrix = new Matrix();
            // Pre-scales act on the bitmap first, so the flip happens about the texture's own
            // centre before scaling; rotation then turns about the scaled centre and the offset
            // comes last. For a 400x300 texture at scale 2 the pivot is (400, 300), and offsetX
            // 0.1 on width 1000 moves it 100 pixels.
            matrix.preScale(scale, scale);
            matrix.preScale(blendCookie.isFlipH() ? -1.0f : 1.0f, blendCookie.isFlipV() ? -1.0f : 1.0f, b.getWidth() / 2.0f, b.getHeight() / 2.0f);
            matrix.postRotate(blendCookie.getAngle(), b.getWidth() * scale / 2.0f, b.getHeight() * scale / 2.0f);
            matrix.postTranslate(tx, ty);

            final boolean multiply = blendCookie.getDrawModeIndex() == BlendPorterDuff.Mode.MULTIPLY.ordinal();

            // In multiply mode the source is drawn first so the texture multiplies against it
            // here; in other modes the texture lands on transparent pixels and meets the source
            // only in the final draw.
            if (multiply) {
                canvas.drawBitmap(sourcePixels, 0, width, 0, 0, width, height, false, paint);
                paint.setXfermode(BlendPorterDuff.toXfermode(blendCookie.getDrawModeIndex()));
            }

            canvas.save();
            canvas.drawBitmap(b, matrix, paint);
            canvas.restore();

            paint.setXfermode(null);

            MaskAlgorithmCookie mcookie = blendCookie.getMaskCookie();

            int n = mcookie.getUndoHistory().size();

            // The mask pass runs when maskId is anything but 1, or when the brush history has more
            // than one entry.
            if (mcookie.getMaskId() != 1 || n > 1) {
                final float maskScale = mcookie.getScale();
                final float maskX = mcookie.getOffsetX() * width;
                final float maskY = mcookie.getOffsetY() * height;

                // DST_IN keeps the texture layer only where the mask has alpha, scaled by that
                // alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                Bitmap mask = buildMask(mcookie);

                matrix.reset();
                // The mask is flipped about its own centre, scaled, then shifted by the canvas
                // translation, e.g. offsetX 0.2 on width 500 moves it 100 pixels.
                matrix.preScale(mcookie.isFlipH() ? -1.0f : 1.0f, mcookie.isFlipV() ? -1.0f : 1.0f, mask.getWidth() >> 1, mask.getHeight() >> 1);
                matrix.postScale(maskScale, maskScale);

                canvas.save();
                canvas.translate(maskX, maskY);
                canvas.drawBitmap(mask, matrix, paint);
                canvas.restore();

                paint.setXfermode(null);
            }

            // Opacity is the paint alpha, 0 to 255, for the final draw of the masked layer onto
            // the source.
            paint.setAlpha(blendCookie.getOpacity());

            // Multiply was already applied while drawing the texture, so it, like normal, uses
            // plain source-over here.
            if (!multiply && blendCookie.getDrawModeIndex() != BlendPorterDuff.Mode.NORMAL.ordinal()) {
                paint.setXfermode(BlendPorterDuff.toXfermode(blendCookie.getDrawModeIndex()));
            }

            // Built from the source pixels so the layer is drawn over the untouched image.
            Bitmap b1 = Bitmap.createBitmap(sourcePixels, width, height, Config.ARGB_8888);
            if (!b1.isMutable()) {
                b1 = BitmapUtils.copyBitmapViaCacheFile(b1, true);
            }

            canvas = new Canvas(b1);
            canvas.drawBitmap(canvasBitmap, 0, 0, paint);

            b1.getPixels(sourcePixels, 0, width, 0, 0, width, height);

            if (listener != null) {
                listener.onPixelsReady(sourcePixels, width, height);
            }
        } catch (Throwable e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
