package colors;

/**
 * Told the colour chosen from a palette.
 */
public interface ColorSelectionListener {
    void onColorSelected(int color);
}
