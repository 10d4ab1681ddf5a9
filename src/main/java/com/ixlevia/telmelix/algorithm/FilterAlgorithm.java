package com.ixlevia.telmelix.algorithm;

/**
 * The filter that the mask tool starts: an ImageAlgorithm under the name that screen uses.
 */
public class FilterAlgorithm extends ImageAlgorithm {

    public FilterAlgorithm(int[] pixels, PixelTaskListener listener, int width, int height, int filterId, float[] values) {
        super(pixels, listener, width, height, filterId, values);
    }
}
