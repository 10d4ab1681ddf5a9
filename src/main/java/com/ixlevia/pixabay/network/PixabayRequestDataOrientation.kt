package com.ixlevia.pixabay.network

/** The orientation filter of a Pixabay search, as the API spells it. */
enum class PixabayRequestDataOrientation(val value: String) {
    ALL("all"),
    HORIZONTAL("horizontal"),
    VERTICAL("vertical")
}
