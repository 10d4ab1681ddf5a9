package resources;

import com.ixlevia.telmelix.R;

/** The texts of the text-to-image results screen's dialogs and messages. */
public final class ErrorMessages {
    public static final int dialogTitle = R.string.error;
    public static final int dialogButton = R.string.ok;
    public static final int invalidPrompts = R.string.text2image_error_invalid_prompt;
    public static final int noInternet = R.string.no_connection;
    public static final int timeout = R.string.text2image_error_timeout;
    public static final int genericError = R.string.text2image_error_generic;
    public static final int infoMessage = R.string.text2image_info;

    private ErrorMessages() {
    }
}
