package events;

/**
 * Told when a layout's content size has changed (the poster layout and the collage layout call it
 * after measuring their areas again).
 */
public interface SizeChangeListener {
    void onSizeChanged();
}
