package app.storage

/**
 * Entity for holding recently used images from a search.
 */
data class RecentImageEntity(
    val id: Int,
    val previewUrl: String,
    val imageUrl: String,
    val searchQuery: String,
    val modified: Long
)
