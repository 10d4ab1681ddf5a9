package com.ixlevia.telmelix.visual.components;

/**
 * Told the colour that the user picks from a colour panel's strips, with the strip it came from.
 */
public interface ColorPanelListener {
    void onColorStripSelected(int color, int colorStrip);
}
