package ui.fontscale

internal object MathUtils {
    /**
     * Maps [value] from the range [inMin]..[inMax] linearly onto [outMin]..[outMax]; values
     * outside the input range extend the line.
     */
    fun mapRange(outMin: Float, outMax: Float, inMin: Float, inMax: Float, value: Float): Float =
        outMin + (outMax - outMin) * (value - inMin) / (inMax - inMin)
}
