/*
 * Converts between sp and dp by piecewise-linear interpolation over two parallel tables, running
 * one shared interpolate routine in either direction by swapping which table is the source. Only
 * the magnitude of an input is looked up and its sign is reapplied afterwards. Values under the
 * first key are interpolated from an implied 0 to 0 point, and values past the last key scale by
 * the last pair's ratio. Equality and hashing follow the array contents, not the array identities.
 */
package ui.fontscale

import kotlin.math.abs
import kotlin.math.sign

/**
 * Takes in a mapping of sp -> dp values and interpolates between them as if the inputs were points of a continuous
 * function.
 */
class FontScaleConverter(
    // The source-of-truth data that is used as inputs to the interpolation
    private val spValues: FloatArray,
    private val dpValues: FloatArray
) : ScaleConverter {
    init {
        // Both tables must be nonempty and of equal length because a position found in one table
        // is read from the other; the ascending order that the binary search needs is not checked
        // here.
        require(spValues.size == dpValues.size && spValues.isNotEmpty()) {
            "Array lengths must match and be nonzero"
        }
    }

    override fun dpToSp(dp: Float): Float {
        return interpolate(dp, dpValues, spValues)
    }

    override fun spToDp(sp: Float): Float {
        return interpolate(sp, spValues, dpValues)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontScaleConverter) return false
        // Two converters are equal only when both tables match element by element, which hashCode
        // mirrors by combining the content hashes.
        return !(
            !spValues.contentEquals(other.spValues) ||
                !dpValues.contentEquals(other.dpValues)
            )
    }

    override fun hashCode(): Int {
        return 31 * spValues.contentHashCode() + dpValues.contentHashCode()
    }

    override fun toString(): String {
        return "FontScaleConverter{" +
            "fromSpValues=" + spValues.contentToString() +
            ", toDpValues=" + dpValues.contentToString() + "}"
    }

    companion object {
        const val TABLE_SIZE = 8

        /**
         * Maps [sourceValue] from the [sourceValues] table onto the [targetValues] table. Values between keys are
         * interpolated from their neighbors.
         */
        private fun interpolate(
            sourceValue: Float,
            sourceValues: FloatArray,
            targetValues: FloatArray
        ): Float {
            // Only the absolute value is looked up; the sign is remembered and reapplied afterwards.
            val absSourceValue = abs(sourceValue)
            val signum = sign(sourceValue)

            // The binary search relies on the source values being sorted in ascending order.
            val lastIndex = sourceValues.size - 1
            var targetValue: Float
            // Handling for key matches. Force output if key is found, including k = 0f.
            val binarySearch = sourceValues.binarySearch(absSourceValue)
            if (binarySearch >= 0) {
                targetValue = targetValues[binarySearch]
            } else {
                // Values lower than our first key are interpolated from an implied 0 -> 0 pair.
                // Values beyond our last key are scaled by the ratio of the last pair.
                val index = -(binarySearch + 1) - 1
                // binarySearch returns minus the insertion point minus one, so index is the
                // position of the largest key below the value: with keys 8, 10, 12 a lookup of 11
                // returns -3, giving insertion point 2 and index 1. Index reaches lastIndex only
                // when the value exceeds every key.
                if (index >= lastIndex) {
                    // We're deeper than our final index kv pair.
                    val kf = sourceValues[sourceValues.size - 1]
                    val vfMost = targetValues[sourceValues.size - 1]
                    return if (kf == 0f) {
                        0f
                    } else {
                        // The signed input is scaled here, so this early return keeps the sign
                        // without the later multiply: with a last pair of 12 to 20, an input of
                        // -15 gives -15 * (20 / 12) = -25.
                        sourceValue * (vfMost / kf)
                    }
                } else {
                    val kiMost: Float
                    val kfAboveMost: Float
                    val viMost: Float
                    val vfAboveMost: Float
                    // Index -1 means the value lies below the first key.
                    if (index == -1) {
                        // We're less than our initial index kv pair.
                        // Use an implied 0 preceding element here.
                        kiMost = 0f
                        viMost = 0f
                        kfAboveMost = sourceValues[0]
                        vfAboveMost = targetValues[0]
                    } else {
                        kiMost = sourceValues[index]
                        viMost = targetValues[index]
                        kfAboveMost = sourceValues[index + 1]
                        vfAboveMost = targetValues[index + 1]
                    }
                    targetValue = MathUtils.mapRange(viMost, vfAboveMost, kiMost, kfAboveMost, absSourceValue)
                }
            }
            // Reintroduce our original sign we stripped before.
            targetValue *= signum
            return targetValue
        }
    }
}
