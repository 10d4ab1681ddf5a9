package com.ixlevia.telmelix.visual.components;

/**
 * Told which swatch of a ColorPaletteView2 grid is clicked, by its position in the grid's colours.
 */
public interface PaletteListener {
    void onElementClick(int elem);
}
