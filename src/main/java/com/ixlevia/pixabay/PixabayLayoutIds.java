/*
 * Exposes one resource id, read from the app's R.menu, as a named constant.
 */
package com.ixlevia.pixabay;

import com.ixlevia.telmelix.R;

public final class PixabayLayoutIds {

    public static final int layoutGalleryItem = R.menu.pixabay_add_tag;
}
