package resources;

import com.ixlevia.telmelix.R;

/** The text resources of the poster text-list screens. */
public final class TextResourceIds {
    /** The subtitle of the screen that chooses a text list's layout. */
    public static final int select_text_template = R.string.select_text_template;

    private TextResourceIds() {
    }
}
