package com.ixlevia.telmelix.utils.config

/**
 * A category of the art collage config: its id, its sku ("all", "whats_new" or a theme), the name
 * its tab shows, and the ids of its style packs in the order they are shown.
 */
data class ArtCollageCategory(
    val id: Int = 0,
    val sku: String = "",
    val name: String = "",
    val styles: List<Int> = emptyList()
)
