/*
 * Holds one styled result with its saved path, bitmap and size.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import com.ixlevia.telmelix.utils.config.welnevel.WelneVelStyle
import java.io.Serializable

/**
 * The id defaults to creation time in milliseconds, and bitmap is transient, so serializing drops
 * it.
 */
data class WelneVelResult(
    val id: Long = System.currentTimeMillis(),
    val style: WelneVelStyle,
    val resultPath: String?,
    @Transient val bitmap: Bitmap?,
    val bitmapWidth: Int,
    val bitmapHeight: Int
) : Serializable
