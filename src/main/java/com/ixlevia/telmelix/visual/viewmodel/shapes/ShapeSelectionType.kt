/*
 * Two kinds of shape picker; ShapeSelectionViewModel starts with SIMPLE and resets to it.
 */
package com.ixlevia.telmelix.visual.viewmodel.shapes

enum class ShapeSelectionType {
    SIMPLE, COMPLEX
}
