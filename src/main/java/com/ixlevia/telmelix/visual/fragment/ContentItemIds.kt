package com.ixlevia.telmelix.visual.fragment

import android.view.View

/**
 * Ids of the fixed items at the head of the texture and background content lists (the add-ons
 * content type, browse for an image, favourites), generated at runtime; a click's id picks the
 * handler. Do not store them across app restarts.
 */
object ContentItemIds {
    private val addOns: Int = View.generateViewId()
    private val browse: Int = View.generateViewId()
    private val favorite: Int = View.generateViewId()

    fun addOnsItemId(): Int = addOns
    fun browseItemId(): Int = browse
    fun favoriteItemId(): Int = favorite
}
