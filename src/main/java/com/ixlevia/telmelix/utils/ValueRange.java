package com.ixlevia.telmelix.utils;

/**
 * A range of values given by its minimum and maximum.
 */
public abstract class ValueRange {
    public abstract int getMinValue();

    public abstract int getMaxValue();
}
