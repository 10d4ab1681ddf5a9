package colors;

/**
 * The screen that a colour panel reports to: each colour the user moves to, and the closing of
 * the picker (with whether the picked colour is kept).
 */
public interface ColorPickListener {
    void onColorChanged(int color);

    void onColorPickerClosed(boolean applyColor);
}
