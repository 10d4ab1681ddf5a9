/*
 * Lists five loading backgrounds, each tied to the color resource that getDrawableId returns.
 */
package com.ixlevia.telmelix.main;

import com.ixlevia.telmelix.R;

public enum LoadingImageBackground {
    GREEN(R.color.preload_bg_green),
    VIOLET(R.color.preload_bg_violet),
    BLUE(R.color.preload_bg_blue),
    BROWN(R.color.preload_bg_brown),
    HACKY(R.color.preload_bg_hacky);

    /**
     * Cached once, because values() builds a new array on every call.
     */
    public final static LoadingImageBackground[] ALL = values();

    private int mDrawableId;

    LoadingImageBackground(int id) {
        mDrawableId = id;
    }

    public int getDrawableId() {
        return mDrawableId;
    }
}
