package com.ixlevia.telmelix.algorithm;

/**
 * The opacity a blend starts with for each blend mode of the blend screen (0 normal, 1 add,
 * 2 multiply, 3 screen, 4 overlay, 5 darken, 6 lighten), kept as the screen keeps it: its slider
 * progress less 50, so 50 is fully opaque and 0 is half. A normal blend starts opaque; the other
 * modes mix in the photo below and start at three quarters.
 */
public final class BlendDefaults {

    private static final int OPAQUE = 50;
    private static final int THREE_QUARTERS = 25;

    private BlendDefaults() {
    }

    public static int getOpacity(int blendModeIndex) {
        return blendModeIndex <= 0 ? OPAQUE : THREE_QUARTERS;
    }
}
