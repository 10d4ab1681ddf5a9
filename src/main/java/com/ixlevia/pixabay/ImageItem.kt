package com.ixlevia.pixabay

import app.storage.RecentImageEntity
import java.io.Serializable

/**
 * One Pixabay image of a search: its preview and full image addresses, and the query it was
 * found with.
 */
data class ImageItem(
    val id: Int,
    val previewUrl: String,
    val imageUrl: String,
    val searchQuery: String,
) : PixabayBase(), Serializable {

    /** The entry that keeps this image among the recently used ones, stamped now. */
    fun toRecentImage(): RecentImageEntity =
        RecentImageEntity(id, previewUrl, imageUrl, searchQuery, System.currentTimeMillis())
}
