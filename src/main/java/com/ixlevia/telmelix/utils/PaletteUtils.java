package com.ixlevia.telmelix.utils;

import android.graphics.Color;

/**
 * Fills the colour picker's palette: the saturation and brightness plane of the strip colour's
 * hue, stored row by row. Saturation grows from the left edge (0) to the right edge (1), and
 * brightness falls from the top row (1) to the bottom row (0).
 */
public final class PaletteUtils {

    private PaletteUtils() {
    }

    public static void fillPalette(int[] colors, int width, int height, int stripColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(stripColor, hsv);
        for (int y = 0; y < height; y++) {
            hsv[2] = height > 1 ? 1f - (float) y / (height - 1) : 1f;
            for (int x = 0; x < width; x++) {
                hsv[1] = width > 1 ? (float) x / (width - 1) : 1f;
                colors[y * width + x] = Color.HSVToColor(hsv);
            }
        }
    }
}
