package com.ixlevia.telmelix.visual.viewmodel

/**
 * Temperature (HST) editor modes: the HST sliders, a text mask, a drawn mask, or mask correction.
 */
enum class EditorTemperatureMode {
    HST, TEXT_MASK, MASK, EDIT
}
