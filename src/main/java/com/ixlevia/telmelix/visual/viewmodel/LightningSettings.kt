package com.ixlevia.telmelix.visual.viewmodel

import java.io.Serializable

/**
 * Lightning slider values; all zero means the photo is unchanged. The filter takes them in
 * constructor order.
 */
data class LightningSettings(
    val saturation: Int = 0,
    val brightness: Int = 0,
    val contrast: Int = 0,
) : Serializable {

    fun isChanged(): Boolean = this != LightningSettings()

    fun toFloatArray(): FloatArray = floatArrayOf(saturation.toFloat(), brightness.toFloat(), contrast.toFloat())
}
