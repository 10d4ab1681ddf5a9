/*
 * Holds a divider's id and width; equality, hash and text form depend on both fields, like a data
 * class.
 */
package com.ixlevia.telmelix.visual.viewmodel.blur_background

class BottomMenuDividerItem (
    private val id: Int,
    private val width: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is BottomMenuDividerItem) {
            if (id != other.id) return false
            if (width != other.width) return false

            return true
        }
        return false
    }

    /**
     * Example: id 2 and width 10 give 31 × 2 + 10 = 72.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + width
        return result
    }

    override fun toString(): String {
        return "BottomMenuDividerItem(id=$id, width=$width)"
    }
}
