/*
 * Holds a float range from min to max with a step size; toString prints its own label.
 */
package com.ixlevia.telmelix.utils.extensions

data class FloatRange(
    val min: Float,
    val max: Float,
    val stepSize: Float,
) {
    override fun toString(): String {
        return "FloatSteppedRangeDefinition(min=$min, max=$max, stepSize=$stepSize)"
    }
}
