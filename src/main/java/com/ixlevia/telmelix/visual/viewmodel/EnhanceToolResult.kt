package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap

import java.io.Serializable

/**
 * The enhance tool's result: the upscaled bitmap while it is in memory, and the cache file it was
 * written to, which is what survives state restoration.
 */
data class EnhanceToolResult(
    @Transient
    val bitmap: Bitmap? = null,
    val filePath: String? = null
) : Serializable
