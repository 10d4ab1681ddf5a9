/*
 * Background sources for a shape; ShapeBackgroundViewModel starts with COLOR and resets to it.
 */
package com.ixlevia.telmelix.visual.viewmodel.shapes

enum class ShapeBackgroundType {
    COLOR, TEXTURE, BROWSE, GRADIENT, BLUR, PIXABAY
}
