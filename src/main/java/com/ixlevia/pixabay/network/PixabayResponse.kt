package com.ixlevia.pixabay.network

/**
 * A Pixabay search answer: the number of hits available and the hits of this page.
 */
data class PixabayResponse(
    val totalHits: Int = 0,
    val hits: List<SearchItem> = emptyList(),
)
