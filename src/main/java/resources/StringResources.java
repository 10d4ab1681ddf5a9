package resources;

import com.ixlevia.telmelix.R;

/** The texts of the remix screen: its title and its error dialogs. */
public final class StringResources {
    public static final int remixTitle = R.string.text2image_remix;
    public static final int errorTitle = R.string.error;
    public static final int ok = R.string.ok;
    public static final int error = R.string.text2image_error_generic;
    public static final int invalidPrompts = R.string.text2image_error_invalid_prompt;
    public static final int noConnection = R.string.no_connection;
    public static final int timeout = R.string.text2image_error_timeout;

    private StringResources() {
    }
}
