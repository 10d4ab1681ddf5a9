package com.ixlevia.telmelix.visual.viewmodel

import java.io.Serializable

/**
 * Hue, saturation and lightness shifts of the change-colours tool; all zero means the photo is
 * unchanged. The cookie stores them in constructor order.
 */
data class ChangeColorsSettings(
    val hue: Float = 0f,
    val saturation: Float = 0f,
    val lightness: Float = 0f,
) : Serializable {

    fun isChanged(): Boolean = this != ChangeColorsSettings()

    fun toFloatArray(): FloatArray = floatArrayOf(hue, saturation, lightness)
}
