/*
 * Colors a toolbar's background, overflow icon and title from the theme's ColorRes values.
 */
package com.ixlevia.posters.utils

import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import theme.ColorRes

fun Toolbar.applyToolbarTheme() {
    setBackgroundColor(resources.getColor(ColorRes.toolbarBackgroundColor, null))
    // Without an overflow icon the function returns after the background, so the title color is
    // left unchanged too.
    val overflowIcon = overflowIcon ?: return
    val color = resources.getColor(ColorRes.toolbarIconColor, null)
    val drawable = DrawableCompat.wrap(overflowIcon)
    // Wrapping and mutating gives the tint its own drawable state, so other users of the same icon
    // are not tinted.
    DrawableCompat.setTint(drawable.mutate(), color)
    setOverflowIcon(drawable)
    setTitleTextColor(color)
}
