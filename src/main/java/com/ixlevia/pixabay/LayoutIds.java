package com.ixlevia.pixabay;

import com.ixlevia.telmelix.R;

/**
 * The layouts of the Pixabay screens: the tag search, the image grid fragment, the toast and the
 * grid's cells.
 */
public final class LayoutIds {
    public static final int fragmentAddTag = R.layout.fragment_add_tag;
    public static final int fragment_select_image = R.layout.fragment_select_image;
    public static final int toastText = R.layout.toast_text;
    public static final int imageItem = R.layout.pixabay_image_item;
    public static final int backItem = R.layout.pixabay_back_item;

    private LayoutIds() {
    }
}
