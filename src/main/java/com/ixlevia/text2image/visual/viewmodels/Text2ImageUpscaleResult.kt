package com.ixlevia.text2image.visual.viewmodels

/**
 * One result of a text-to-image generation: the generated image and, once upscaled, its larger
 * copy, with the prompt, style and background it was made from.
 */
data class Text2ImageUpscaleResult(
    val responseId: String,
    val uid: String?,
    val prompt: String?,
    val style: String,
    val bg: String,
    val width: Int,
    val height: Int,
    var imagePath: String? = null,
    var upScaledPath: String? = null,
    val isFlaggedAsInappropriate: Boolean = false,
)
