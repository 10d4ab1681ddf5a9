package com.ixlevia.telmelix.visual.fragment

import android.view.View

/**
 * Runtime ids of the text path options, used both as menu item ids and scroll bar ids. Do not
 * store them across app restarts.
 */
object TextPathOptionIds {
    private val textSize: Int = View.generateViewId()
    private val leftOffset: Int = View.generateViewId()
    private val verticalAlign: Int = View.generateViewId()

    fun textSizeId(): Int = textSize
    fun leftOffsetId(): Int = leftOffset
    fun verticalAlignId(): Int = verticalAlign
}
