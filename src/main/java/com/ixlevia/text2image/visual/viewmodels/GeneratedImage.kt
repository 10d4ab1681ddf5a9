package com.ixlevia.text2image.visual.viewmodels

/**
 * One image of a generation: its preview address, the file it was saved to and the backend's id
 * for it. A pending image (a placeholder shown while generating) has no [path] yet.
 */
data class GeneratedImage(
    val preview: String = "",
    val path: String? = null,
    val id: String = "",
) {
    /** Where the image can be loaded from, or null while it is pending. */
    fun getUrl(): String? = path
}
