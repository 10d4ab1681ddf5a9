package com.ixlevia.pixabay

/**
 * How the gallery marks the selected image: with the background mark or with a check icon.
 */
enum class ImageSelectType {
    BACKGROUND_SELECT,
    CHECK_ICON_SELECT
}
