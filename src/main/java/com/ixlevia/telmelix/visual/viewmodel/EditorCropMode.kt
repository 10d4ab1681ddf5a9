package com.ixlevia.telmelix.visual.viewmodel

/**
 * Crop editor panels: the aspect ratio list or the template list.
 */
enum class EditorCropMode {
    RATIOS, TEMPLATES
}
