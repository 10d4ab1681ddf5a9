/*
 * Base for gallery media that carry a URI and a modification time. Items are ordered by time and
 * identified by URI alone.
 */
package app.project

import android.net.Uri

abstract class DatedGalleryItem(
    open val uri: Uri?,
    open val dateModified: Long,
) : SortableItem() {
    /**
     * Orders ascending by dateModified. Any other kind of SortableItem compares as equal and
     * returns 0.
     */
    override operator fun compareTo(other: SortableItem): Int {
        if (other is DatedGalleryItem) {
            return java.lang.Long.valueOf(this.dateModified)
                .compareTo(other.dateModified)
        }
        return 0
    }

    /**
     * Requires the same runtime class, so a photo and a video with the same URI are unequal. Two
     * items with null URIs are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as DatedGalleryItem
        return if (this.uri != null) this.uri == that.uri else that.uri == null
    }

    override fun hashCode(): Int = uri?.hashCode() ?: 0

    fun uriToString(): String {
        return uri?.toString() ?: ""
    }
}
