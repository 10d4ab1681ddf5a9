package com.ixlevia.posters.data.style

/**
 * The kind of a style file, which decides the layer that shows it.
 */
enum class FileType {
    ELEMENT, MASKED_PHOTO, FREE_PHOTO, FILL, GIF, MASKED_VIDEO
}
