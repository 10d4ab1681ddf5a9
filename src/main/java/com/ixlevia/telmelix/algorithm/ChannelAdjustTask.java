/*
 * Runs a channel adjustment on an image: it keeps a blurred copy of the source pixels in
 * resultPixels, recomputing it only on the first run or when a params flag asks. It then hands the
 * source, the blurred copy and params to EffectAlgorithm and reports the source array to the
 * listener.
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.utils.FeatureFlags;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

public class ChannelAdjustTask extends ImagePixelTask {
    private final int mode;
    private final float[] params;

    public ChannelAdjustTask(int[] pixels, PixelTaskListener listener, int width, int height, int mode, float[] params) {
        super(pixels, listener, width, height);
        this.mode = mode;
        this.params = params;
    }

    @Override
    public void run() {
        boolean needBlurChanges = false;
        // The slot holding the re-blur flag depends on the mode: slot 5 for mode -11, slot 6
        // otherwise.
        if (mode == -11) {
            needBlurChanges = params[5] == 1;
        } else {
            needBlurChanges = params[6] == 1;
        }

        if (resultPixels == null || needBlurChanges) {
            if (resultPixels == null) {
                resultPixels = new int[sourcePixels.length];
            }
            System.arraycopy(sourcePixels, 0, resultPixels, 0, sourcePixels.length);
            int strength = (int)params[4];
            BlurAlgorithm blur = new BlurAlgorithm(resultPixels, null, width, height,
                    CustomScrollBar.progressToFraction(strength), FeatureFlags.FONT_SIZES);
            blur.run();
        }

        // Clearing the flag in the caller's shared params array lets later runs reuse the cached
        // blur.
        if (mode == -11) {
            params[5] = 0;
        } else {
            params[6] = 0;
        }

        EffectAlgorithm effectAlg = new EffectAlgorithm(sourcePixels, null, width, height, mode, params);
        effectAlg.setResultPixels(resultPixels);
        effectAlg.run();

        if (listener != null) {
            listener.onPixelsReady(sourcePixels, width, height);
        }
    }
}
