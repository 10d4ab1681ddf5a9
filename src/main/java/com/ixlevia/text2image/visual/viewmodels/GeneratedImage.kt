package com.ixlevia.text2image.visual.viewmodels

/**
 * One image of a generation. A pending one has no [path] yet; each instance is its own slot, so
 * two pending images are never equal.
 */
class GeneratedImage(
    val id: String = "",
    val path: String? = null,
    val label: String? = null,
) {
    /** Where the image can be loaded from, or null while it is pending. */
    fun getUrl(): String? = path
}
