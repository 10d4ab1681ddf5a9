/*
 * Cycles through five loading-screen colour resources in declaration order, wrapping from the last
 * back to the first.
 */
package com.ixlevia.telmelix.utils;

import app.resources.ColorRes2;

public enum LoadingImageBackground {
    GREEN(ColorRes2.loading_background_green),
    VIOLET(ColorRes2.loading_background_violet),
    BLUE(ColorRes2.loading_background_blue),
    BROWN(ColorRes2.loading_background_brown),
    HACKY(ColorRes2.loading_background_hacky);

    /**
     * Cached because values() returns a new array on every call.
     */
    public static final LoadingImageBackground[] ALL = values();

    private int mDrawableId;

    LoadingImageBackground(int drawableId) {
        mDrawableId = drawableId;
    }

    public static LoadingImageBackground getNext(LoadingImageBackground background) {
        // Adds one to the ordinal, modulo five: BROWN (3) gives HACKY (4), and HACKY (4) wraps to
        // GREEN (0).
        return ALL[(background.ordinal() + 1) % ALL.length];
    }

    public LoadingImageBackground next() {
        return getNext(this);
    }

    public int getDrawableId() {
        return mDrawableId;
    }
}
