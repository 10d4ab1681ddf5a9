/*
 * Maps a network SearchItem or a stored RecentImageEntity to an ImageItem, carrying over id,
 * preview URL and search query.
 */
package com.ixlevia.pixabay

import com.ixlevia.pixabay.network.SearchItem
import app.storage.RecentImageEntity

internal fun SearchItem.toImageItem(
    searchQuery: String,
): ImageItem = ImageItem(
    id = id,
    previewUrl = previewURL,
    imageUrl = largeImageURL,
    searchQuery = searchQuery,
)

/**
 * The large URL is derived by replacing "_150." with "_1280." in the preview URL; a URL without
 * that text stays unchanged.
 */
internal fun RecentImageEntity.toLargeImageItem(): ImageItem = ImageItem(
    id = id,
    previewUrl = previewUrl,
    imageUrl = previewUrl.replace("_150.", "_1280."),
    searchQuery = searchQuery,
)
