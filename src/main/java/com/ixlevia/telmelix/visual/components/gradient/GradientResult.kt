/*
 * Value type pairing an action code with a gradient id; two instances are equal only when both
 * fields match.
 */
package com.ixlevia.telmelix.visual.components.gradient

import app.rtb.constants.MessageStrings

class GradientResult(val action: Int, val gradientId: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GradientResult) return false

        if (action != other.action) return false
        return gradientId == other.gradientId
    }

    override fun hashCode(): Int {
        var result = action
        // Combines the fields with a multiplier of 31: action 2 and id 5 give 31*2+5 = 67.
        result = 31 * result + gradientId
        return result
    }

    override fun toString(): String {
        return MessageStrings.gradientDialogResultPrefix + action + ", gradientId=" + gradientId + ")"
    }
}
