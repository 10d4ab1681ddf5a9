/*
 * Re-exports three drawable resource ids from the app's R class as constants under the names this
 * package uses.
 */
package com.ixlevia.pixabay;

import com.ixlevia.telmelix.R;

public final class PixabayDrawableIds {

    public static final int iconPlaceholder = R.drawable.ic_back;
    public static final int iconSearch = R.drawable.ic_placeholder;
    public static final int iconClose = R.drawable.ic_search;
}
