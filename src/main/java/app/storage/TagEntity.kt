package app.storage

/**
 * Entity representing a tag.
 */
data class TagEntity(
        val tag: String,
        val modified: Long
)
