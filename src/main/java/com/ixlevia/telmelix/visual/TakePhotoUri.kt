package com.ixlevia.telmelix.visual

import android.net.Uri

/**
 * Adds the taken photo
 */
internal fun EditorDecorDesignActivity.takePhotoUri(uri: Uri) {
    // The single photo goes through the same path as a list of picked photos.
    addImages(listOf(uri))
}
