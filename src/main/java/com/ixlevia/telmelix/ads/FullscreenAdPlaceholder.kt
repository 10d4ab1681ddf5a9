package com.ixlevia.telmelix.ads

import android.content.Context
import android.util.AttributeSet

/**
 * The house promo shown in place of a fullscreen ad: a portrait or landscape AdPlaceholderView
 * with a close button.
 */
class FullscreenAdPlaceholder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AdPlaceholderView(context, attrs) {

    init {
        setupBanner(isCompactMode = true)
    }
}
