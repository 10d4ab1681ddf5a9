package com.ixlevia.telmelix.visual.viewmodel

/**
 * Shapes editor panels: the shape list or the background options.
 */
enum class EditorShapesUiState {
    SHAPES, BACKGROUND
}
