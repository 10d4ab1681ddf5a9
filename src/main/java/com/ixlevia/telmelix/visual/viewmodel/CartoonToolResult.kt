package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import com.ixlevia.telmelix.utils.config.cartoon.CartoonToolStyle
import java.io.Serializable

/**
 * One rendered cartoon style: the file it was cached to and its size. The bitmap is kept only in
 * memory; after recreation the result is decoded from [resultPath].
 */
data class CartoonToolResult(
    val id: Long = System.currentTimeMillis(),
    val style: CartoonToolStyle,
    val resultPath: String?,
    @Transient val bitmap: Bitmap?,
    val bitmapWidth: Int,
    val bitmapHeight: Int,
) : Serializable
