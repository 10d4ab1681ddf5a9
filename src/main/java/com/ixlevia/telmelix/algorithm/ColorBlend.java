package com.ixlevia.telmelix.algorithm;

public class ColorBlend {
    /**
     * Linear blend of two values: f * c0 + (1 - f) * c1, with f expected in [0, 1].
     */
    public static int interpolate(int c0, int c1, float f) {
        // Example: c0 200, c1 100, f 0.25 gives 125. The cast truncates toward zero.
        return (int)(c0 * f + c1 * (1 - f));
    }
}
