package com.ixlevia.telmelix.visual.viewmodel

/** What the HSL screen shows: the HSL options, the mask settings, the text mask, or the mask correction brush. */
enum class EditorMode {
    HSL, MASK, TEXT_MASK, EDIT
}
