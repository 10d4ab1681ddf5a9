package com.ixlevia.telmelix.utils

/**
 * A null value cannot be told apart from an already consumed one.
 */
class OneShotValue<T>(private val value: T) {
    private var consumed = false

    /**
     * Returns the value the first time it's called; subsequent calls return null.
     */
    fun take(): T? {
        return if (!consumed) {
            consumed = true
            value
        } else {
            null
        }
    }
}
