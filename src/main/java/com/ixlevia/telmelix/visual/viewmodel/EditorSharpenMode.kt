package com.ixlevia.telmelix.visual.viewmodel

/**
 * Sharpen editor modes: the sharpen sliders, a text mask, a drawn mask, or mask correction.
 */
enum class EditorSharpenMode {
    SHARPEN, TEXT_MASK, MASK, EDIT
}
