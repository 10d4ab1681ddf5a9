package com.ixlevia.pixabay;

/**
 * Compile-time constants, inlined by callers; edits need those callers recompiled.
 */
public final class PixabayDrawableIds {

    public static final int iconPlaceholder = 2131231701;
    public static final int iconSearch = 2131231948;
    public static final int iconClose = 2131231983;
}
