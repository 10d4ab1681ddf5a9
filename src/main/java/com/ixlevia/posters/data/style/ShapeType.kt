package com.ixlevia.posters.data.style

/**
 * The figure of a shape layer; StyleShape keeps it as its index here.
 */
enum class ShapeType {
    RECTANGLE, CIRCLE
}
