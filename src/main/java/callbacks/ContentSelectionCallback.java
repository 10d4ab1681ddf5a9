package callbacks;

/**
 * A host of pack content pages: asked to refresh the page with the given id after its content changed.
 */
public interface ContentSelectionCallback {
    void onRefreshRequested(int fragmentId);
}
