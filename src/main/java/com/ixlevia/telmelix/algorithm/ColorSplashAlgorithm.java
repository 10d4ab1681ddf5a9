/*
 * Runs a colour filter on the image and then limits it to the brushed areas. The filter is set up
 * as an EffectAlgorithm with a native bridge whose encoder key comes from the filter id, and
 * ColorSplashMaskAlgorithm then runs that filter and mixes its output with the original. Any
 * failure is passed to the listener.
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.colorsplash.components.ColorSplashCookie;
import collections.AlgorithmIdFactory;

public class ColorSplashAlgorithm extends ImagePixelTask {
    private final ColorSplashCookie colorSplashCookie;

    ColorSplashAlgorithm(int[] source, int w, int h, PixelTaskListener listener, ColorSplashCookie colorSplashCookie) {
        super(source, listener, w, h);
        this.colorSplashCookie = colorSplashCookie;
    }

    @Override
    public void run() {
        try {
            // first pass: color filter
            final int filterId = colorSplashCookie.getFilterId();
            final float[] attrs = colorSplashCookie.getAttrs();

            // The filter task gets the listener, but the mask pass clears it before running, so
            // the listener hears only the final result.
            EffectAlgorithm algorithm = new EffectAlgorithm(sourcePixels, listener, width, height, filterId, attrs, true);
            NDKBridge nativeColorSplash = new NDKBridge();
            nativeColorSplash.setEncoder(AlgorithmIdFactory.createEncoderKey(filterId));
            algorithm.setBridge(nativeColorSplash);


            // second pass: splash
            new ColorSplashMaskAlgorithm(algorithm, colorSplashCookie).run();
        }
        catch (Throwable e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
