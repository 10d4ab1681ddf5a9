package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;

/**
 * Runs the filter that a mask cookie names and limits it to the cookie's mask, as history replay
 * does for filter operations.
 */
public class MaskAlgorithm extends MaskedImageAlgorithm {

    public MaskAlgorithm(int[] pixels, PixelTaskListener listener, int width, int height, MaskAlgorithmCookie cookie) {
        super(new AlgorithmFactory().createAlgorithm(pixels, width, height, cookie, listener), cookie);
    }
}
