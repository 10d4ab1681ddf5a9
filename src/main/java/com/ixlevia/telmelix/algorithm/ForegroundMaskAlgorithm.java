/*
 * Splits an image into foreground and background with a segmentation mask and applies an effect to
 * one or both sides. run wraps the pixels in sourceBitmap and fetches a mask from either a local
 * or a remote cache, the remote one using maskCachePath. It then picks a handler by effectId: a
 * palette-striped background, an edge pass, or a layered pass that mixes full-image, masked and
 * tinted EffectAlgorithm runs. The handlers share sourcePixels, resultPixels, sourceBitmap and
 * foregroundMask. maskCachePath is read only in run, so it has to be set before run to reach the
 * remote lookup.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;

import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.SegmentationMaskCache;

import java.util.Random;

/**
 * Applies an effect split by a segmentation mask into foreground and background. If no mask is
 * obtained, the listener gets an error.
 */
public class ForegroundMaskAlgorithm extends EffectAlgorithm {
    /**
     * Chooses the mask source in run: true uses the local cache lookup, false the remote one with
     * maskCachePath.
     */
    private final boolean useCachedMask;

    private String maskCachePath;

    /**
     * Both bitmaps are set in run and read by every handler; sourceBitmap holds a copy of
     * sourcePixels taken before any handler changes the array.
     */
    private Bitmap sourceBitmap;
    private Bitmap foregroundMask;

    public ForegroundMaskAlgorithm(int[] pixels, int w, int h, int effect, boolean useLocalCache, PixelTaskListener listener) {
        super(pixels, listener, w, h, effect);
        this.useCachedMask = useLocalCache;
    }

    /**
     * Runs the base effect over the whole image and keeps that output through copyToResult, then
     * lets the native cut combine sourceBitmap, the mask and sourcePixels. onForeground adds a
     * pass with parameter 1.0 before the tint, and newForeground adds one with 2.0 after it; run
     * picks one of the four flag combinations for each effectId.
     */
    private void applyLayeredEffect(boolean onForeground, boolean newForeground) {
        EffectAlgorithm baseEffect = new EffectAlgorithm(sourcePixels, null, width, height, effectId);
        baseEffect.setParams(params);
        baseEffect.run();
        copyToResult(sourcePixels);

        NDKBridge bridge = new NDKBridge();
        bridge.cutForegroundBWMask(sourceBitmap, foregroundMask, sourcePixels);

        if (onForeground) {
            EffectAlgorithm algorithm = new EffectAlgorithm(sourcePixels, null, width, height, effectId, new float[] {1.0f});
            algorithm.setParams(params);
            algorithm.run();
        }

        applyColorTint();

        if (newForeground) {
            EffectAlgorithm algorithm = new EffectAlgorithm(sourcePixels, null, width, height, effectId, new float[] {2.0f});
            algorithm.setParams(params);
            algorithm.run();
        }
    }

    /**
     * Uses a fixed effect id and fixed parameters instead of effectId and params, so this handler
     * does not read the effect settings.
     */
    private void applyEdgeEffect() {
        NDKBridge bridge = new NDKBridge();
        bridge.cutForegroundBWMask(sourceBitmap, foregroundMask, sourcePixels);
        new EffectAlgorithm(sourcePixels, null, width, height, -900, new float[] {-1.6777216E7f, -1.3509962E7f}).run();
    }

    /**
     * Runs the current effect with parameter -1.0 and hands it resultPixels as its result buffer
     * rather than leaving it to its own.
     */
    private void applyColorTint() {
        EffectAlgorithm algorithm = new EffectAlgorithm(sourcePixels, null, width, height, effectId, new float[] {-1.0f});
        algorithm.setResultPixels(resultPixels);
        algorithm.run();
    }

    /**
     * Fills the background with bands of colors sampled from the image outside the mask, then lets
     * the native cut combine them with the source snapshot; vertical turns the bands into columns.
     */
    private void fillBackgroundPalette(boolean vertical) {
        int[] pixels = BitmapUtils.getPixelArray(foregroundMask);

        // Zeroes each source pixel whose mask red value exceeds 10, so only the rest of the image
        // feeds the palette.
        for (int i = 0; i < pixels.length; i++) {
            int byteValue = red(pixels[i]);
            if (byteValue > 10) {
                sourcePixels[i] = 0;
            }
        }

        // The mask bitmap briefly holds the zeroed pixels so they can be downscaled to 300, then
        // its own pixels are written back so the cut at the end still uses the real mask.
        BitmapUtils.setBitmapPixels(sourcePixels, foregroundMask);

        Bitmap downscaled = BitmapLoader.scaleBitmap(foregroundMask, 300);

        BitmapUtils.setBitmapPixels(pixels, foregroundMask);

        int[] palette = new int[100];

        NDKBridge bridge = new NDKBridge();
        int discoveredSize = bridge.detectBitmapPalette(downscaled, palette, 50);
        // The reported count is capped at 50, the number requested, before it bounds the random
        // palette index.
        int size = Math.min(discoveredSize, 50);

        // The mask pixel array is reused as the stripe buffer; the loop below writes every one of
        // its width*height entries.
        BitmapUtils.getBitmapPixels(sourceBitmap, pixels);

        // a is the number of lines (columns when vertical, rows otherwise) and b their length;
        // step gives about 100 bands, e.g. 1080x720 horizontal has a=720, b=1080, step=7, so the
        // color changes every 7 rows.
        int a = vertical ? width : height;
        int b = vertical ? height : width;
        int step = Math.min(a, b) / 100;
        if (step < 1) {
            step = 1;
        }

        int previousRowIndex = 0, count = 0;
        for (int i = 0; i < a; i++) {
            // The first band always uses palette[0]; each later band takes a random entry among
            // the first size colors.
            int argb = palette[previousRowIndex];
            for (int j = 0; j < b; j++) {
                int index = vertical ? j * width + i : i * width + j;
                pixels[index] = argb;
            }

            if (++count == step) {
                Random random = new Random();
                previousRowIndex = random.nextInt(size);
                count = 0;
            }
        }

        new NDKBridge().cutForegroundBWMask(sourceBitmap, foregroundMask, sourcePixels);

        // The striped buffer becomes resultPixels so the tint pass that follows is handed it as
        // its result buffer.
        resultPixels = pixels;
        applyColorTint();
    }

    public void setMaskCachePath(String maskCachePath) {
        this.maskCachePath = maskCachePath;
    }

    @Override
    public void run() {
        try {
            int[] pixels = null;

            // When writeToResult is set, a copy of the input is kept and put into resultPixels
            // after the handler, replacing whatever the handler left there.
            if (writeToResult) {
                pixels = new int[sourcePixels.length];
                System.arraycopy(sourcePixels, 0, pixels, 0, sourcePixels.length);
            }

            sourceBitmap = Bitmap.createBitmap(sourcePixels, width, height, Bitmap.Config.ARGB_8888);

            if (useCachedMask) {
                foregroundMask = SegmentationMaskCache.INSTANCE.getLocalMaskBitmapBlocking(width, height, sourceBitmap);
            } else {
                foregroundMask = SegmentationMaskCache.INSTANCE.getRemoteMaskBitmapBlocking(width, height, sourceBitmap, maskCachePath);
            }

            // Without a mask no handler runs and the listener gets an IllegalStateException
            // instead.
            if (foregroundMask != null) {
                switch (effectId) {
                    case 2866:
                        fillBackgroundPalette(false);
                        break;
                    case 2867:
                        fillBackgroundPalette(true);
                        break;
                    case 2868:
                        applyEdgeEffect();
                        break;
                    case 2869:
                    case 2870:
                    case 2872:
                    case 2878:
                    case 2880:
                    case 2881:
                    case 2885:
                        applyLayeredEffect(true, false);
                        break;
                    case 2871:
                    case 2874:
                    case 2875:
                    case 2879:
                        applyLayeredEffect(false, false);
                        break;
                    case 2873:
                    case 2882:
                    case 2883:
                        applyLayeredEffect(true, true);
                        break;
                    case 2876:
                    case 2877:
                    case 2884:
                        applyLayeredEffect(false, true);
                        break;
                    // Any other effectId leaves the pixels unchanged but still reports them as
                    // ready.
                    default:
                        break;
                }

                if (writeToResult) {
                    resultPixels = pixels;
                }

                if (listener != null) {
                    // The listener receives sourcePixels, the array the handlers change in place.
                    listener.onPixelsReady(sourcePixels, width, height);
                }
            } else if (listener != null) {
                listener.onError(new IllegalStateException("No segmentation mask"));
            }
        } catch (Throwable e) {
            if (listener != null) listener.onError(e);
        }
    }
}
