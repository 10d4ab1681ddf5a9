package com.ixlevia.telmelix.visual.fragment

import android.view.View

/**
 * Runtime ids of the text glow options, used both as menu item ids and scroll bar ids. Do not
 * store them across app restarts.
 */
object GlowOptionIds {
    private val colorId: Int = View.generateViewId()
    private val sizeId: Int = View.generateViewId()
    private val alphaId: Int = View.generateViewId()

    fun color(): Int = colorId
    fun size(): Int = sizeId
    fun alpha(): Int = alphaId
}
