/*
 * Defines the four selectable modes of the blur editing step.
 */
package com.ixlevia.telmelix.visual.viewmodel

enum class EditorBlurMode {
    BLUR, TEXT_MASK, MASK, EDIT
}
