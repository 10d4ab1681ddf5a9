/*
 * Data class pairing initial and target values; equality compares both.
 */
package transition2

data class TargetState<T>(
    val initial: T,
    val target: T
)
