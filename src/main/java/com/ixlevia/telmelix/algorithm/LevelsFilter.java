package com.ixlevia.telmelix.algorithm;

/**
 * An ImageAlgorithm whose input and output buffers can be set apart from the constructor's array.
 */
public class LevelsFilter extends ImageAlgorithm {

    public LevelsFilter(int[] pixels, PixelTaskListener listener, int width, int height, int filterId, float[] values) {
        super(pixels, listener, width, height, filterId, values);
    }

    /**
     * Reads the filter input from input and writes the result into the array given to the
     * constructor, which is left as the result buffer.
     */
    public void setInputPixels(int[] input) {
        resultPixels = sourcePixels;
        sourcePixels = input;
        writeToResult = true;
    }

    /** Gives the buffer that a run writing to its result uses instead of allocating one. */
    public void setOutput(int[] output) {
        setResultPixels(output);
    }
}
