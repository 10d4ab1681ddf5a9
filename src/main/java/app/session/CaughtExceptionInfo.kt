/*
 * Immutable value holding a caught exception's name, reason and call stack lines.
 */
package app.session

internal data class CaughtExceptionInfo(
    val name: String,
    val reason: String,
    val callStack: List<String>
) {
    override fun toString(): String =
        "CaughtException(name=$name, reason=$reason, callStack=$callStack)"
}
