/*
 * Gives every item the same inset on all four sides; the float spacing is truncated to whole
 * pixels once and copied into each item's offsets.
 */
package com.ixlevia.telmelix.visual.components

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(spacing: Float) : RecyclerView.ItemDecoration() {

    private val spacingRect: Rect = Rect()

    init {
        // toInt truncates toward zero, so 7.8 gives 7 px.
        val spacingPixels: Int = spacing.toInt()
        spacingRect.left = spacingPixels
        spacingRect.top = spacingPixels
        spacingRect.bottom = spacingPixels
        spacingRect.right = spacingPixels
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Neighbors each get the inset, so the gap between two items is twice the spacing.
        outRect.set(spacingRect)
    }
}
