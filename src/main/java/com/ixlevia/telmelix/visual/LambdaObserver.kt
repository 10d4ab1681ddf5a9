package com.ixlevia.telmelix.visual

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer backed by a Kotlin function; two wrappers are equal when they wrap the same function
private class LambdaObserver(private val function: (Any?) -> Any?) : Observer<Any?>, FunctionAdapter {
    /**
     * Forwards every value to the wrapped function and ignores its result.
     */
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) {
            return false
        }

        // Equal only to another Observer that is also a FunctionAdapter wrapping an equal
        // function.
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    /**
     * Hashes the wrapped function, so equal wrappers hash alike.
     */
    override fun hashCode() = getFunctionDelegate().hashCode()

    override fun getFunctionDelegate(): Function<*> = function
}
