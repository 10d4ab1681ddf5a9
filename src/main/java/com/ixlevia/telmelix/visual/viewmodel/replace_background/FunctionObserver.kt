/*
 * Adapts a Kotlin lambda into a LiveData Observer that hands every change to it, with equality and
 * hashing based on the wrapped lambda, so two wrappers of one lambda match.
 */
package com.ixlevia.telmelix.visual.viewmodel.replace_background

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(t: Any?) {
        function(t)
    }

    /**
     * This matches any Observer that is also a FunctionAdapter with the same delegate, not only
     * another FunctionObserver.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
