package com.ixlevia.pixabay;

import com.ixlevia.telmelix.R;

/**
 * The texts of the Pixabay gallery screens: search, empty and error states, and the fixed tags.
 */
public final class StringIds {

    public static final int LoadTitle = R.string.pixabay_load_title;
    public static final int SearchHint = R.string.pixabay_search_hint;
    public static final int NoImages = R.string.pixabay_no_images;
    public static final int ErrorEmptyText = R.string.pixabay_error_empty_text;
    public static final int RateLimitEmptyText = R.string.pixabay_rate_limit_text;
    public static final int search_error = R.string.pixabay_error_empty_text;
    public static final int rate_limit_error = R.string.pixabay_rate_limit_text;
    public static final int leadingTag = R.string.pixabay_leading_tag;
    public static final int recentImagesTag = R.string.pixabay_recent_images_tag;

    private StringIds() {
    }
}
