/*
 * Extension and rounding helpers that reject NaN with IllegalArgumentException and otherwise
 * delegate to java.lang.Math.round.
 */
package app.math

val Long.sign: Int
    get() = java.lang.Long.signum(this)

fun roundDoubleToInt(value: Double): Int {
    require(!value.isNaN()) { "Cannot round NaN value." }
    // Out-of-range values are clamped first. For example, 3e9 returns Int.MAX_VALUE rather than
    // the wrapped result of truncating Math.round's Long to Int.
    return if (value > Int.MAX_VALUE) {
        Int.MAX_VALUE
    } else if (value < Int.MIN_VALUE) {
        Int.MIN_VALUE
    } else {
        Math.round(value).toInt()
    }
}

fun roundFloatToInt(value: Float): Int {
    require(!value.isNaN()) { "Cannot round NaN value." }
    return Math.round(value)
}

fun roundDoubleToLong(value: Double): Long {
    require(!value.isNaN()) { "Cannot round NaN value." }
    return Math.round(value)
}

fun roundFloatToLong(value: Float): Long = roundDoubleToLong(value.toDouble())
