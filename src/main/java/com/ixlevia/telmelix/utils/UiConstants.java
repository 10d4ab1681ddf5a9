/*
 * Holds shared static UI values: ratio labels paired by index with ratio values (eight each), step
 * tables and offsets. Both paddings turn a density-independent size into pixels once, at class
 * load. Example: at density 2.0, smallPadding is 30 and largePadding is 80, with fractions
 * truncated. PSApplication must already exist when this class is first used.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

public class UiConstants {
    public static String[] ratioLabels = {"/C", "/6", "/4", "/3", "/2.5", "/2", "/1.5", ""};
    public static float[] ratioValues = {1, 6, 4, 3, 2.5f, 2, 1.5f, 1.0f};
    public static float[] stepValues = new float[]{0, 1, 2, 3};

    public static final int smallPadding = (int) (15 * PSApplication.getInstance().getResources().getDisplayMetrics().density);
    public static final int largePadding = (int) (40 * PSApplication.getInstance().getResources().getDisplayMetrics().density);

    public static final float[] sizeSteps = new float[] {0, 1, 2, 3, 3, 3.5f, 4f, 4.5f, 5f, 5.5f, 6f, 6.5f, 7f, 8f, 9f, 10f, 11f, 13f, 15f};

    public static final float[] indexValues = new float[101];

    static {
        // Fills the table with 0 to 100, so each index holds its own value.
        for (int i = 0; i < indexValues.length; i++) {
            indexValues[i] = i;
        }
    }

    public static final int[] offsets = {-50, -40, -30, -20, -10, 10, 20, 30, 40, 50};
    public static final int panelHeight = PSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.smart_panel_height);
}
