package com.ixlevia.telmelix.ads

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet

/**
 * The house banner shown in a banner slot until an ad arrives: an AdPlaceholderView sized as a
 * banner.
 */
class BannerAdPlaceholder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AdPlaceholderView(context, attrs) {

    /** Banner sizes in dp. */
    enum class Size(val width: Int, val height: Int) {
        DEFAULT(320, 50)
    }

    /** Without it the placeholder hides itself in landscape. */
    var allowLandscape = false

    /** A slot beside the content (the toolbox's) takes an upright banner in landscape on a large screen. */
    var appropriateSize = false

    /** The height follows the width in the ratio of [size]. */
    var dimensionRatioAsSize = false

    var size = Size.DEFAULT

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (!allowLandscape && landscape) {
            visibility = GONE
            return
        }
        setupBanner(isCompactMode = false, isVertical = appropriateSize && landscape)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (dimensionRatioAsSize) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            val height = width * size.height / size.width
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
