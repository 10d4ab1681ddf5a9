/*
 * Maps an integer content type to a drawable resource id; the public getIconRes passes straight to
 * the private lookup table below.
 */
package com.ixlevia.telmelix.visual.activities

import androidx.annotation.DrawableRes
import com.ixlevia.telmelix.R

@DrawableRes
fun getIconRes(contentType: Int): Int {
    return mapContentTypeToIcon(contentType)
}

@DrawableRes
private fun mapContentTypeToIcon(contentType: Int): Int {
    // Type 6 has no case of its own, so it gets the filters icon, as do zero, negatives and
    // anything above 11.
    return when (contentType) {
        1 -> R.drawable.ic_effects
        2 -> R.drawable.ic_pip_effects
        3 -> R.drawable.ic_frames
        4 -> R.drawable.ic_stickers
        5 -> R.drawable.ic_texture
        7 -> R.drawable.ic_background
        8 -> R.drawable.ic_font
        9 -> R.drawable.ic_big_decor
        10 -> R.drawable.ic_simple_brush
        11 -> R.drawable.ic_smart_effects
        else -> R.drawable.ic_filters
    }
}
