package com.ixlevia.pixabay.network

/**
 * One hit of a Pixabay search answer.
 */
data class SearchItem(
    val id: Int,
    val previewURL: String,
    val largeImageURL: String,
)
