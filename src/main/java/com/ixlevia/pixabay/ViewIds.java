package com.ixlevia.pixabay;

import com.ixlevia.telmelix.R;

/**
 * The views and menu items the Pixabay screens look up: the tag search's menu items, the toast's
 * text and the grid cell's images.
 */
public final class ViewIds {
    public static final int addTagItem = R.id.add_tag_item;
    public static final int searchItem = R.id.search_item;
    public static final int toastMessage = R.id.toast_message;
    public static final int imageView = R.id.image_view;
    public static final int backgroundIcon = R.id.background_icon;
    public static final int checkIcon = R.id.check_icon;

    private ViewIds() {
    }
}
