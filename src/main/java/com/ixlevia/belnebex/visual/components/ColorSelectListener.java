package com.ixlevia.belnebex.visual.components;

/**
 * Told the colour that a colour chooser row (ChooseColorView) selects.
 */
public interface ColorSelectListener {
    void onColorSelected(int color);
}
