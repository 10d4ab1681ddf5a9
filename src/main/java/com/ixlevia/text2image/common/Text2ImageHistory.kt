package com.ixlevia.text2image.common

import com.ixlevia.text2image.data.remote.SDEngine

/**
 * One generated image or sticker of the history as the screens show it: the prompt and the style
 * and background it was made with, the saved file, the engine, the generation's uid and size, and
 * whether the user flagged it.
 */
data class Text2ImageHistory(
    val responseId: String,
    val text: String,
    val textStyle: String,
    val textBg: String,
    val imagePath: String,
    val engine: SDEngine,
    val uid: String,
    val width: Int,
    val height: Int,
    val isFlaggedAsInappropriate: Boolean
)
