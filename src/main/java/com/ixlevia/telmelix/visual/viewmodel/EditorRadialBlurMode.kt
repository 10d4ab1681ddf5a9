package com.ixlevia.telmelix.visual.viewmodel

/**
 * Radial blur editor modes: the angle slider, a text mask, a drawn mask, or mask correction.
 */
enum class EditorRadialBlurMode {
    ANGLE, TEXT_MASK, MASK, EDIT
}
