/*
 * Holds a photo path, orientation, mode, scale and x/y offsets as an immutable layer value that is
 * compared and hashed on all six fields.
 */
package com.ixlevia.posters.data.cookie

import com.ixlevia.telmelix.data.PhotoPath

class GridSplitCookie(
    private val photoPath: PhotoPath,
    private val orientation: Int,
    private val mode: Int,
    private val scale: Float,
    private val offsetX: Float,
    private val offsetY: Float
) : LayerCookie {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GridSplitCookie) return false

        if (photoPath != other.photoPath) return false
        if (orientation != other.orientation) return false
        if (mode != other.mode) return false
        // compareTo treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // Float.hashCode below, so equal cookies always hash alike.
        if (scale.compareTo(other.scale) != 0) return false
        if (offsetX.compareTo(other.offsetX) != 0) return false
        if (offsetY.compareTo(other.offsetY) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same six fields that equals checks, multiplying by 31 at each step.
        var result = photoPath.hashCode()
        result = 31 * result + orientation
        result = 31 * result + mode
        result = 31 * result + scale.hashCode()
        result = 31 * result + offsetX.hashCode()
        result = 31 * result + offsetY.hashCode()

        return result
    }

    override fun toString(): String {
        return "GridSplitCookie(photoPath=$photoPath, orientation=$orientation, mode=$mode, scale=$scale, offsetX=$offsetX, offsetY=$offsetY)"
    }
}
