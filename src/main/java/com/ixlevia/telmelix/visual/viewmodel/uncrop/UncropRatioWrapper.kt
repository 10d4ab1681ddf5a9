package com.ixlevia.telmelix.visual.viewmodel.uncrop

import com.ixlevia.text2image.data.local.UncropRatio

import java.io.Serializable

/**
 * Wrapper class that contains an uncrop ratio. It may or may not have passed custom width and height parameters.
 */
data class UncropRatioWrapper(
    val ratio: UncropRatio,
    val customWidth: Int = 0,
    val customHeight: Int = 0,
    val isCustom: Boolean = ratio == UncropRatio.R_W_H,
) : Serializable {
    companion object {
        /**
         * Width and height are kept only for a custom ratio; otherwise both stay 0 and isCustom
         * takes its default.
         */
        fun create(ratio: UncropRatio, customWidth: Int, customHeight: Int): UncropRatioWrapper =
            if (ratio.isCustom) {
                UncropRatioWrapper(ratio, customWidth, customHeight, true)
            } else {
                UncropRatioWrapper(ratio)
            }
    }
}
