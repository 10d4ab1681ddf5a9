package com.ixlevia.telmelix.visual

import kotlin.jvm.internal.FunctionAdapter
import useragent.ExtraUserAgents

// Boolean condition backed by a Kotlin function; two wrappers are equal when they wrap the same function
class BooleanSupplierWrapper(private val function: () -> Any?) : ExtraUserAgents.BooleanSupplier, FunctionAdapter {
    override fun equals(other: Any?): Boolean {
        if (other !is ExtraUserAgents.BooleanSupplier || other !is FunctionAdapter) {
            return false
        }

        // Equal only to another BooleanSupplier FunctionAdapter wrapping an equal function.
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    /**
     * Hashes the wrapped function so equal wrappers hash alike.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    /**
     * Throws if the function returns null or anything other than a Boolean.
     */
    override fun getAsBoolean(): Boolean = function() as Boolean

    override fun getFunctionDelegate(): Function<*> = function
}
