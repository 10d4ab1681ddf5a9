package com.ixlevia.telmelix.utils

import androidx.recyclerview.widget.RecyclerView
import app.decor.LinearSpacingDecoration

/**
 * Puts [spacing] pixels around every item of the list, the first and last included.
 */
fun RecyclerView.addSpacing(spacing: Int) {
    addItemDecoration(LinearSpacingDecoration(spacing, spacing, spacing, spacing))
}
