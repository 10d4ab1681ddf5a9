package com.ixlevia.telmelix.visual.viewmodel

import java.io.Serializable

/**
 * Every field has a default, so WelneVelSettings() needs no arguments.
 */
data class WelneVelSettings(
    val inferenceSteps: Int = 10,
    val guidanceScale: Float = 2f,
    val imageGuidanceScale: Float = 1f,
    val seed: Int = 0
) : Serializable
