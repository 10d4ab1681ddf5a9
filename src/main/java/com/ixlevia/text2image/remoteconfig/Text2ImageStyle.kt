package com.ixlevia.text2image.remoteconfig

/**
 * One style (or background) that the text-to-image screen offers; its preview image is found by
 * [id].
 */
data class Text2ImageStyle(
    val id: Int,
    val name: String,
)
