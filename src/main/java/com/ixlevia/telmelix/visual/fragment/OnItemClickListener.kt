/*
 * Single-method callback for an item click, given view and Long position.
 */
package com.ixlevia.telmelix.visual.fragment

import android.view.View

fun interface OnItemClickListener {
    fun onItemClick(view: View, position: Long)
}
