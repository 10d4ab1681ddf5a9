package com.ixlevia.telmelix.visual.fragment

import android.view.View

/**
 * Menu item ids of the text bubble and border options, generated at runtime; they also pick the handler a
 * click goes to. Do not store them across app restarts.
 */
object TextOptionItemIds {
    private val penColor: Int = View.generateViewId()
    private val penNone: Int = View.generateViewId()
    private val bubbleColor: Int = View.generateViewId()
    private val bubbleBorder: Int = View.generateViewId()
    private val bubbleGlow: Int = View.generateViewId()
    private val borderFill: Int = View.generateViewId()
    private val borderSize: Int = View.generateViewId()
    private val addOns: Int = View.generateViewId()

    fun textPenColorItemId(): Int = penColor
    fun textPenNoneItemId(): Int = penNone
    fun textBubbleColorItemId(): Int = bubbleColor
    fun textBubbleBorderItemId(): Int = bubbleBorder
    fun textBubbleGlowItemId(): Int = bubbleGlow
    fun borderFillItemId(): Int = borderFill
    fun borderSizeItemId(): Int = borderSize
    fun addOnsItemId(): Int = addOns
}
