package resources;

/** The texts of the image-to-image results screen: its title and its error dialogs. */
public final class ContainerWrapperView {
    public static final int resultTitle = R.string.image2image_results;
    public static final int errorTitle = R.string.error;
    public static final int ok = R.string.ok;
    public static final int errorNoConnection = R.string.no_connection;
    public static final int errorInvalidPrompt = R.string.image2image_error_invalid_prompt;
    public static final int errorTimeout = R.string.image2image_error_timeout;
    public static final int errorGeneric = R.string.image2image_error_generic;

    private ContainerWrapperView() {
    }
}
