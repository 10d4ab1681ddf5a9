/*
 * Blurs an image held as ARGB pixel arrays or as bitmaps, trying the Toolkit blur first and
 * falling back to an in-house EffectAlgorithm pass when that throws. Both paths turn a strength
 * into a radius from the shorter image side and the last FONT_SIZES entry. They clamp that radius
 * at 25 and shrink the image by the excess, so a large blur costs no more than a radius-25 one.
 * The instance path blurs sourcePixels in place from run, while the static blur takes a Bitmap and
 * returns either a new one or the input.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixlevia.lib.renderscript.Toolkit;
import com.ixlevia.telmelix.utils.FeatureFlags;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import logging.Logger2;

public class BlurAlgorithm extends EffectAlgorithm {
    /**
     * Table value chosen by lookupStrength; 0 makes applyBlur a no-op.
     */
    private final float strength;
    
    public BlurAlgorithm(int[] pixels, PixelTaskListener listener, int width, int height, float strength, float[] mapped) {
        this(pixels, listener, width, height, strength, mapped, false);
    }

    public BlurAlgorithm(int[] pixels, PixelTaskListener listener, int width, int height, float strength, float[] mapped, boolean copy) {
        super(pixels, listener, width, height, -1, null, copy);

        Logger2.d("::::FBA, input: %s", strength);
        // The 0..1 input becomes an index into mapped, so the stored strength is a table value,
        // not the raw slider position.
        this.strength = lookupStrength(strength, mapped);
        Logger2.d("::::FBA, output: %s", this.strength);
    }

    private static Bitmap scaleBitmap(Bitmap original, int toWidth, int toHeight) {
        return Bitmap.createScaledBitmap(original, toWidth, toHeight, true);
    }

    /**
     * Scales a w1 x h1 pixel array into a new w2 x h2 bitmap with filtering. The source is drawn
     * centred on the target centre and the matrix scales about that same point, so it fills the
     * target exactly. Example: w1 2000 and w2 1000 draw at x -500, which a 0.5 scale about 500
     * maps to 0.
     */
    private static Bitmap resizePixels(int[] pixels, int w1, int h1, int w2, int h2) {
        Bitmap image =  Bitmap.createBitmap(pixels, w1, h1, Bitmap.Config.ARGB_8888);
        image.setHasAlpha(true);
        Bitmap bmp = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
        float scaleWidth = w2;
        float scaleHeight = h2;
        float middleX = scaleWidth / 2.f;
        float middleY = scaleHeight / 2.f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleWidth / w1, scaleHeight / h1, middleX, middleY);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(bmp);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(image, middleX - w1 / 2.f, middleY - h1 / 2.f, paint);
        return bmp;
    }

    public static float lookupStrength(float original, float[] mapped) {
        // Truncates to whole percent, then divides by the percent width of one table step.
        // Example: with 11 entries, original 0.5 gives 50 / 10 = index 5 and 1.0 gives the last
        // index 10; original must stay in 0..1 for the index to stay in range.
        final int index = (int) ((int)(original * 100.0f) / (100.0f / (mapped.length - 1)));
        return mapped[index];
    }

    /**
     * Radius unit of 8 per 1000 pixels of the shorter side, e.g. 16 for a 2000 x 3000 image.
     */
    private static float computeRadiusBase(int width, int height) {
        return Math.min(width, height) / 1000.0f * 8.0f;
    }

    private void blurNative(int[] pixels, int width, int height, float radius) {
        Logger2.d("::::process blur with native code... radius: %s", radius);

        final float base = computeRadiusBase(width, height) * radius;
        // Normalised so that a base equal to the largest FONT_SIZES entry maps to exactly 25.
        float radiusFinal = (25.0f * base) / FeatureFlags.FONT_SIZES[FeatureFlags.FONT_SIZES.length - 1];
        float scale = 1.0f;
        // Radii above 25 are emulated by blurring a downscaled image
        if (radiusFinal > 25.0f) {
            // Example: radiusFinal 50 gives scale 2, so a 2000 x 3000 image is blurred at 1000 x
            // 1500 with radius 25.
            scale = radiusFinal / 25.0f;
            radiusFinal = 25.0f;
        }

        int width2 = (int) (width / scale);
        int height2 = (int) (height / scale);

        // When scale is 1 the sizes match, so the effect runs directly on the full array and no
        // bitmaps are made or freed.
        final boolean scaled = width2 != width || height2 != height;
        Bitmap scaledBitmap = null;
        Bitmap b = null;
        EffectAlgorithm algorithm = null;
        try {
            if (scaled) {
                scaledBitmap = resizePixels(pixels, width, height, width2, height2);
                // The downscaled pixels overwrite the front of the same array with stride width2,
                // so the effect sees a packed width2 x height2 image.
                scaledBitmap.getPixels(pixels, 0, width2, 0, 0, width2, height2);
            }
            // The clamped radius is the only parameter, and the effect works in place on pixels.
            algorithm = new EffectAlgorithm(pixels, null, width2, height2, 27, new float[] {radiusFinal}, false);
            algorithm.run();
            if (scaled) {
                // The blurred small pixels go back into the bitmap, which is upscaled and read
                // over the whole array at full stride.
                scaledBitmap.setPixels(pixels, 0, width2, 0, 0, width2, height2);
                b = scaleBitmap(scaledBitmap, width, height);
                b.getPixels(pixels, 0, width, 0, 0, width, height);
            }

        } finally {
            // Runs even when a step throws, so an error passed on to run's listener does not skip
            // releasing the effect or freeing the bitmaps.
            if (algorithm != null) {
                algorithm.release();
            }
            if (scaled) {
                HackBitmapFactory.free(scaledBitmap);
                HackBitmapFactory.free(b);
            }
        }
    }


    private void blurRenderScript(int[] pixels, int width, int height, float radius) {
        Logger2.d("::::process blur with render script... radius: %s", radius);

        final float base = radius * computeRadiusBase(width, height);
        float radiusFinal = (25.0f * base) / FeatureFlags.FONT_SIZES[FeatureFlags.FONT_SIZES.length - 1];
        float scale = 1.0f;
        if (radiusFinal > 25.0f) {
            scale = radiusFinal / 25.0f;
            radiusFinal = 25.0f;
        }
        // Radii under 1 leave the pixels untouched.
        if (radiusFinal >= 1.0f) {
            Logger2.d("::::processArrayRS, radius: %s scale: %s, side: %s", radiusFinal, scale, Math.min(width, height));
            final int width2 = (int) (width / scale);
            final int height2 = (int) (height / scale);
            // The resize happens even at scale 1, because Toolkit.blur is given a Bitmap, not the
            // array.
            Bitmap b = resizePixels(pixels, width, height, width2, height2);
            b = Toolkit.blur(b, radiusFinal);
            // Upscales back to full size and overwrites the caller's array.
            scaleBitmap(b, width, height).getPixels(pixels, 0, width, 0, 0, width, height);
        }
    }

    /**
     * Any Throwable from the Toolkit path, including a native or link error, sends the same image
     * to the downscale fallback.
     */
    public static Bitmap blur(Bitmap image, int value) {
        try {
            return blurBitmapRenderScript(image, value);
        } catch (Throwable e) {
            return blurFallback(image, value);
        }
    }

    private static Bitmap blurFallback(Bitmap image, int value) {
        // Shrinks by 16 when the longer side is at least 3000, else by 8. For example, 4000 x 3000
        // is blurred at 250 x 187, and upscaling afterwards spreads the blur over the full image.
        final float baseScale = Math.max(image.getWidth(), image.getHeight()) >= 3000 ? 16.0f : 8.0f;
        final int width = (int) (image.getWidth() / baseScale);
        final int height = (int) (image.getHeight() / baseScale);
        final Bitmap b1 = scaleBitmap(image, width, height);
        final int[] pixels = new int[width * height];
        b1.getPixels(pixels, 0, width, 0, 0, width, height);
        // value / 2 is integer division, so odd values round down before conversion.
        final float strength = CustomScrollBar.toValue(value / 2, 103);
        final EffectAlgorithm algorithm = new EffectAlgorithm(pixels, null, width , height, 27, new float[]{strength});
        algorithm.run();
        b1.setPixels(pixels, 0, width, 0, 0, width, height);
        algorithm.release();
        final Bitmap b2 = scaleBitmap(b1, image.getWidth(), image.getHeight());
        // Frees b1 only when scaling returned a different object, so the returned bitmap is never
        // freed here.
        if (b2 != b1) {
            HackBitmapFactory.free(b1);
        }

        return b2;
    }

    private static Bitmap blurBitmapRenderScript(Bitmap image, int progress) {
        final float strength = CustomScrollBar.toValue(progress / 2, 103);
        final int width = image.getWidth();
        final int height = image.getHeight();
        final float base = strength * computeRadiusBase(width, height);
        float radiusFinal = (25.0f * base) / FeatureFlags.FONT_SIZES[FeatureFlags.FONT_SIZES.length - 1];
        float scale = 1.0f;
        if (radiusFinal > 25.0f) {
            scale = radiusFinal / 25.0f;
            radiusFinal = 25.0f;
        }

        Bitmap b = image;
        // Below radius 1 the input bitmap itself is returned, so the caller can get back the same
        // object it passed in.
        if (radiusFinal >= 1.0f) {
            final int width2 = (int) (width / scale);
            final int height2 = (int) (height / scale);
            final Bitmap d = scaleBitmap(image, width2, height2);
            b = Toolkit.blur(d, radiusFinal);
            b = scaleBitmap(b, image.getWidth(), image.getHeight());
        }

        return b;
    }

    @Override
    public void run() {
        // With writeToResult set, resultPixels keeps an unblurred copy of the input, reallocated
        // only when the size differs, while sourcePixels is blurred in place.
        if (writeToResult) {
            if (resultPixels == null || resultPixels.length != sourcePixels.length) {
                resultPixels = new int[sourcePixels.length];
            }
            System.arraycopy(sourcePixels, 0, resultPixels, 0, sourcePixels.length);
        }

        try {
            applyBlur();
            if (listener != null) {
                // The listener receives sourcePixels, which now holds the blurred image.
                listener.onPixelsReady(sourcePixels, width, height);
            }
        } catch (Throwable e) {
            // Errors from both blur paths end here; with no listener they are dropped.
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    public void applyBlur() throws Throwable {
        // Strength 0 skips both paths and leaves the pixels as they were.
        if (strength != 0.0f) {
            try {
                blurRenderScript(sourcePixels, width, height, strength);
            } catch (Throwable e) {
                // Any failure in the Toolkit path retries with the EffectAlgorithm path on the
                // same array.
                Logger2.e(e, "::::RS blur error:");
                blurNative(sourcePixels, width, height, strength);
            }
        }
    }
}
