/*
 * A width and height that RTBBannerView passes through dpToPx, with three preset sizes.
 */
package com.melnoto.sdk

import java.io.Serializable

class RTBBannerSize(
    val width: Int,
    val height: Int
) : Serializable {

    companion object {
        /**
         * Each preset is built once, and its factory returns that same instance. This is not a
         * data class, so equality compares references.
         */
        private val BANNER = RTBBannerSize(320, 50)
        private val MEDIUM_RECTANGLE = RTBBannerSize(300, 250)
        private val LEADERBOARD = RTBBannerSize(728, 90)

        fun mediumRectangle() = MEDIUM_RECTANGLE
        fun banner() = BANNER
        fun leaderboard() = LEADERBOARD
    }
}
