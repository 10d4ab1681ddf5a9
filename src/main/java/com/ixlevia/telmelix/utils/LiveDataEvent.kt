package com.ixlevia.telmelix.utils

/**
 * A value posted through LiveData that is meant to be handled once: [getContentIfNotHandled]
 * hands it out the first time only, [peekContent] reads it without consuming it.
 */
class LiveDataEvent<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    /** The same as [getContentIfNotHandled], for callers that read it as a property. */
    val contentIfNotHandled: T?
        @JvmName("takeContentIfNotHandled")
        get() = getContentIfNotHandled()

    fun peekContent(): T = content

    /** True while the content has not been handed out. */
    fun isReady(): Boolean = !hasBeenHandled

    /** Hands out the content and marks it handled. */
    fun consume(): T {
        hasBeenHandled = true
        return content
    }
}
