/*
 * A serializable uncrop result. The bitmap is transient and skipped by Java serialization, while
 * its width and height stay stored as plain ints.
 */
package com.ixlevia.telmelix.visual.viewmodel.uncrop

import android.graphics.Bitmap

import com.ixlevia.telmelix.data.PhotoPath

import java.io.Serializable

data class UncropResult(
    val ratioWrapper: UncropRatioWrapper,
    val resultPath: PhotoPath?,
    @Transient val bitmap: Bitmap?,
    val bitmapWidth: Int,
    val bitmapHeight: Int,
) : Serializable
