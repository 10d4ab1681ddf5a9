/*
 * Holds an upscale request, with the source image as a path or a Bitmap and a target width of 1024
 * unless given.
 */
package com.ixlevia.text2image.domain.model

import android.graphics.Bitmap

data class UpscaleImageInput(
    val imagePath: String?,
    val bitmap: Bitmap?,
    val outputWidth: Int = 1024
)
