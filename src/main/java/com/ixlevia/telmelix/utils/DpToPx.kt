package com.ixlevia.telmelix.utils

import android.content.res.Resources

/**
 * Converts this dp value to pixels.
 *
 * @return The corresponding dimension in pixels.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
