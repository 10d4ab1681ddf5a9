package com.ixlevia.telmelix.visual.viewmodel

import com.ixlevia.telmelix.visual.components.BrightnessContrastComponent
import java.io.Serializable

/**
 * Brightness and contrast (-50..50) with the selection they apply to: its type, angle, radius
 * factor and centre (null until the component reports one). Kept in saved state.
 */
data class BrightnessContrastSettings(
    val brightness: Int,
    val contrast: Int,
    val selectionType: BrightnessContrastComponent.SelectionType,
    val angleRadian: Float,
    val coefRadius2: Float,
    val centerPointX: Float?,
    val centerPointY: Float?,
) : Serializable
