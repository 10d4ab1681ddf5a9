package colors;

/**
 * Told the colour picked on the photo or in the colour picker.
 */
public interface ColorChangeListener {
    void onColorPicked(int color);
}
