/*
 * Computes a thumbnail height in landscape and a width in portrait, sized so a whole-plus-half
 * number of thumbnails fills the screen. In the other orientation, each method returns the plain
 * dimension resource.
 */
package com.ixlevia.telmelix.utils

import android.content.Context
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore

object ThumbnailSizes {
    @JvmStatic
    fun getThumbnailHeight(context: Context): Int {
        val res = context.resources
        var height = res.getDimension(R.dimen.scale_in_pack_max_height)

        if (!AppCore.isLandscape()) {
            return height.toInt()
        }

        val newHeight = (res.displayMetrics.heightPixels - ResourceUtils.getStatusBarHeight(context)).toFloat()
        // Example: 1000 px available and a 300 px base gives 3.33, a fraction under 0.6, so the
        // result is 1000 / 2.5 = 400. With a 270 px base, 1000 / 270 = 3.70 takes the other
        // branch, giving 1000 / 3.5 = 285.
        val realCoeff = newHeight / height
        val currentCoeff = realCoeff.toInt().toFloat()
        // The 1.5 floor keeps the divisor positive when fewer than two base sizes fit.
        height =
            if (realCoeff - currentCoeff > 0.6f)
                newHeight / (currentCoeff + 0.5f)
            else
                newHeight / (currentCoeff - 0.5f).coerceAtLeast(1.5f)

        return height.toInt()
    }

    @JvmStatic
    fun getThumbnailWidth(context: Context): Int {
        val res = context.resources
        var width = res.getDimension(R.dimen.scale_in_pack_max_width)

        if (AppCore.isLandscape()) {
            return width.toInt()
        }

        val newWidth = res.displayMetrics.widthPixels.toFloat()
        val realCoeff = newWidth / width
        val currentCoeff = realCoeff.toInt().toFloat()
        width =
            if (realCoeff - currentCoeff > 0.6f)
                newWidth / (currentCoeff + 0.5f)
            else
                newWidth / (currentCoeff - 0.5f).coerceAtLeast(1.5f)

        return width.toInt()
    }
}
