package app.resources4;

import com.ixlevia.telmelix.R;

/**
 * Layouts of the text-to-image result and remix screens.
 */
public final class LayoutResources {
    public static final int image2ImageResultFragment = R.layout.image2_image_result_fragment;
    public static final int remixFragment = R.layout.text2_image_remix_fragment;
    public static final int resultFragment = R.layout.text2_image_result_fragment;
}
