/*
 * Wraps a value meant to be handled once: the first call to either method claims it, and later
 * calls get null or false.
 */
package com.ixlevia.telmelix.utils

class ConsumableValue<T>(val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? {
        return if (handled) {
            null
        } else {
            handled = true
            content
        }
    }

    fun consume(): Boolean {
        if (handled) {
            return false
        } else {
            handled = true
            return true
        }
    }
}
