package com.ixlevia.telmelix.visual

/**
 * Applies the text dialog result without a text cookie
 */
internal suspend fun EditorDecorDesignActivity.startTextDialogWithoutCookie() {
    // Passing null applies the result with no text cookie.
    onAddText(null)
}
