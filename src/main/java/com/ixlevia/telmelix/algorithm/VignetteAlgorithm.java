/*
 * Applies a vignette by sending the VignetteCookies values to EffectAlgorithm. It then gives the
 * same array to the listener. Any Throwable raised along the way goes to onError instead.
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.data.VignetteCookies;

public class VignetteAlgorithm extends ImagePixelTask {
    private VignetteCookies vignetteCookies;

    public VignetteAlgorithm(PixelTaskListener listener, int[] pixels, int width, int height,
                             VignetteCookies vignetteCookies) {
        super(pixels, listener, width, height);
        this.vignetteCookies = vignetteCookies;
    }

    private void applyVignette() {
        // The center is stored as a fraction of the image, so 0.5 on a width of 1000 gives x=500.
        // The cast truncates toward zero.
        int centerX = (int) (width * vignetteCookies.getVignetteX());
        int centerY = (int) (height * vignetteCookies.getVignetteY());

        float[] params = { vignetteCookies.getValue(), centerX, centerY, vignetteCookies.getColor(), vignetteCookies.getMode() };

        // No listener is passed here, so the effect's output is not collected: the listener below
        // receives sourcePixels as they stand after run.
        new EffectAlgorithm(sourcePixels, null, width, height, -23, params).run();
    }

    @Override
    public void run() {
        try {
            applyVignette();
            if (listener != null) {
                listener.onPixelsReady(sourcePixels, width, height);
            }
        } catch (Throwable t) {
            if (listener != null) {
                listener.onError(t);
            }
        }
    }
}
