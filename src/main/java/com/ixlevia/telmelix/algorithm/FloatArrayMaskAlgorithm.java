/*
 * Applies algorithm -13 with three attributes, preferring PMLib's Vulkan sharpen. It falls back to
 * an EffectAlgorithm on the NDK path when Vulkan is disallowed, disabled or throws an Error.
 * StatsReporter.cachedTestId records the path taken: 1 for Vulkan, 0 for NDK. Either way the
 * listener receives sourcePixels, which is also the Vulkan output buffer. Any other failure is
 * logged and sent to onError.
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.FeatureFlags;
import com.ixlevia.telmelix.utils.stats.StatsReporter;
import com.ixlevia.pmlib.PMLib;
import logging.Logger2;

public class FloatArrayMaskAlgorithm extends EffectAlgorithm {
    public FloatArrayMaskAlgorithm(int[] sourcePixels, int width, int height, float[] attributes, PixelTaskListener listener) {
        this(sourcePixels, width, height, attributes, false, listener);
    }

    public FloatArrayMaskAlgorithm(int[] sourcePixels, int width, int height, float[] attributes, boolean copyInput, PixelTaskListener listener) {
        // The superclass receives null attributes; the real array is stored just below, before run
        // can read it.
        super(sourcePixels, listener, width, height, -13, null, copyInput);

        this.attrs = attributes;
    }

    /**
     * Runs with a null listener so that only this class reports. It shares resultPixels, so the
     * copy buffer allocated in run is the one used.
     */
    private void runNdkFallback() {
        EffectAlgorithm effectAlgorithm = new EffectAlgorithm(sourcePixels, null, width, height, -13, attrs, writeToResult);
        effectAlgorithm.setResultPixels(resultPixels);
        effectAlgorithm.run();
    }

    @Override
    public void run() {
        try {
            // Using Vulkan
            if (writeToResult && resultPixels == null) {
                resultPixels = new int[sourcePixels.length];
            }

            if (FeatureFlags.isVulkanAllowed()) {
                try {
                    if (PMLib.isVulkanEnable(AppCore.getPMLibHandle())) {
                        if (writeToResult) {
                            // The Vulkan output overwrites sourcePixels, so the original is copied
                            // into resultPixels first when writeToResult is set.
                            System.arraycopy(sourcePixels, 0, resultPixels, 0, sourcePixels.length);
                        }

                        StatsReporter.cachedTestId = 1;
                        // A failed buffer setup throws an Exception, not an Error, so it skips the
                        // fallback below and reaches the outer catch and onError.
                        if (!PMLib.setInputBuffer(AppCore.getPMLibHandle(), width, height, sourcePixels)) {
                            throw new Exception(String.format("Set input buffer error, w1: %d, h1: %d, length: %d",
                                    Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(sourcePixels.length)));
                        }
                        if (!PMLib.setOutputBuffer(AppCore.getPMLibHandle(), sourcePixels)) {
                            throw new Exception(String.format("Set output buffer error, w1: %d, h1: %d, length: %d",
                                    Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(sourcePixels.length)));
                        }
                        // Each attribute (radius, amount, threshold, as the sharpen screen
                        // sets them) is mapped by (a + 50) / 100: 0 gives 0.5 and 50 gives 1.0.
                        float radius = (this.attrs[0] + 50) / 100f;
                        float amount = (this.attrs[1] + 50) / 100f;
                        float threshold = (this.attrs[2] + 50) / 100f;

                        PMLib.sharpen(AppCore.getPMLibHandle(), amount, radius, threshold);
                    } else {
                        StatsReporter.cachedTestId = 0;
                        runNdkFallback();
                    }
                // Using NDK
                } catch (Error e) {
                    StatsReporter.cachedTestId = 0;
                    Logger2.logException(e);
                    runNdkFallback();
                }

            // Using NDK
            } else {
                StatsReporter.cachedTestId = 0;
                runNdkFallback();
            }

            if (listener != null) {
                listener.onPixelsReady(sourcePixels, width, height);
            }
        } catch (Throwable t) {
            Logger2.logError(t, "::::Error in sharpen run: ");

            if (listener != null) {
                listener.onError(t);
            }
        }
    }
}
