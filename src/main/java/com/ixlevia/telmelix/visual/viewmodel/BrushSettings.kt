/*
 * Base for the kinds of brush settings: it holds a mutable alpha progress and requires a copy().
 */
package com.ixlevia.telmelix.visual.viewmodel

sealed class BrushSettings(var alphaProgress: Int) {
    abstract fun copy(): BrushSettings
}
