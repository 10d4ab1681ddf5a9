package com.ixlevia.pixabay;

/**
 * Compile-time constant inlined into callers; recompile them after any change.
 */
public final class PixabayLayoutIds {

    public static final int layoutGalleryItem = 2131689474;
}
