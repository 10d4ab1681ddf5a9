package com.ixlevia.telmelix.algorithm;

/**
 * A pixel filter chosen by id and float values, as the editor screens start it: start() runs it on
 * its own thread, process() on the calling one, and the listener gets the filtered pixels.
 */
public class ImageAlgorithm extends EffectAlgorithm {

    public ImageAlgorithm(int[] pixels, PixelTaskListener listener, int width, int height, int filterId, float[] values) {
        super(pixels, listener, width, height, filterId, values);
    }

    /** Runs the filter on the calling thread. */
    public void process() {
        run();
    }
}
