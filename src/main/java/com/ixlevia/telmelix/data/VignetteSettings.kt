/*
 * Serializable vignette settings keyed by id, with progress defaulting to 50.
 */
package com.ixlevia.telmelix.data

import java.io.Serializable

data class VignetteSettings(
    val id: Int,
    val color: Int = 0,
    val blendAlgorithmMode: Int = 0,
    val progressValue: Int = 50
) : Serializable
