package com.ixlevia.text2image.visual.viewmodels

import android.graphics.Bitmap

/**
 * The chosen image-to-image result, upscaled where the service could, and the seed it was
 * generated with (the generated image's id).
 */
data class ScarError(
    val bitmap: Bitmap,
    val seed: String,
)
