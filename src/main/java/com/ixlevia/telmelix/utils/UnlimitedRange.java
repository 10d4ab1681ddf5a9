package com.ixlevia.telmelix.utils;

/**
 * A class for represent the unlimited the minimum and maximum values.
 */
public class UnlimitedRange extends ValueRange {
    /**
     * Both bounds return -1, which marks the range as unlimited instead of giving real limits.
     */
    @Override
    public int getMinValue() {
        return -1;
    }

    @Override
    public int getMaxValue() {
        return -1;
    }
}
