package com.ixlevia.telmelix.algorithm;

/**
 * A pixel task listener that takes the finished pixels through onResult.
 */
public interface AlgorithmCallback extends PixelTaskListener {

    void onResult(int[] pixels, int width, int height);

    @Override
    default void onPixelsReady(int[] pixels, int width, int height) {
        onResult(pixels, width, height);
    }
}
