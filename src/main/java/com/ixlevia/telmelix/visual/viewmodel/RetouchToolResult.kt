/*
 * Carries a retouch result; Java serialization skips the transient bitmap, keeping only the path.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap

import java.io.Serializable

data class RetouchToolResult(
    @Transient
    val bitmap: Bitmap? = null,
    val filePath: String? = null
) : Serializable
