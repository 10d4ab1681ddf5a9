package com.ixlevia.text2image.remoteconfig

/**
 * One style that the image-to-image screen offers: the prompts it sends with the photo and how
 * strongly the photo is kept, as a percentage ([strength] 70 keeps it at 0.7). Its preview image
 * is found by [id].
 */
data class ImageStyle(
    val id: Int,
    val name: String,
    val prompt: String,
    val negativePrompt: String = "",
    val strength: Int,
) {
    /** Tells the style by its prompts, as a saved operation holds them (Image2ImageCookie.styleHash). */
    val hash: Int
        get() = hashOf(prompt, negativePrompt)

    companion object {
        fun hashOf(prompt: String, negativePrompt: String): Int = (prompt to negativePrompt).hashCode()
    }
}
