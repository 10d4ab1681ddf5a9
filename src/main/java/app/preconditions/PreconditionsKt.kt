package app.preconditions

/**
 * Throws an [IllegalArgumentException] with the given [message].
 */
fun throwIllegalArgument(message: String) {
    throw IllegalArgumentException(message)
}

/**
 * Returns Unit, so the compiler won't treat code after a call as unreachable.
 */
fun throwIllegalState(message: String) {
    throw IllegalStateException(message)
}

/**
 * The Nothing type lets callers use this in expressions such as `?: failIllegalState(...)` and
 * keeps smart casts.
 */
fun failIllegalState(message: String): Nothing {
    throw IllegalStateException(message)
}
