/*
 * RGB channels scaled to 0–1 plus the swatch's population share.
 */
package com.ixlevia.telmelix.visual.viewmodel.auto_tune

data class NormalizedSwatch(
    val red: Float,
    val green: Float,
    val blue: Float,
    val weight: Float
)
