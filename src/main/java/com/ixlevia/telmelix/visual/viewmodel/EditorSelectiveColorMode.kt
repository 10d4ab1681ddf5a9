package com.ixlevia.telmelix.visual.viewmodel

/**
 * What the selective colour screen shows: the colour sliders, the channel chooser, the mask
 * settings, the text mask, or the mask correction brush.
 */
enum class EditorSelectiveColorMode {
    COLORS, CHANNELS, MASK, TEXT_MASK, EDIT
}
