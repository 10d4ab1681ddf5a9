package com.ixlevia.telmelix.utils

import java.io.Serializable

/**
 * The mask chosen for a masked tool (blur, HSL, sharpen, ...): which mask, whether it is
 * inverted and how it is mirrored.
 */
data class MaskSettings(
    val maskId: Int = -1,
    val inverted: Boolean = false,
    val flipH: Boolean = false,
    val flipV: Boolean = false
) : Serializable {
    val isInverted: Boolean get() = inverted
    val isMaskInverted: Boolean get() = inverted
    val isFlipH: Boolean get() = flipH
    val isFlipV: Boolean get() = flipV
    val isFlipHorizontally: Boolean get() = flipH
    val isFlipVertically: Boolean get() = flipV
}
