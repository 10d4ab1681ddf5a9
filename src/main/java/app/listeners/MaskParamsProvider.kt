package app.listeners

import com.ixlevia.telmelix.utils.SoftKeyboardWatcher

/**
 * Returns a SoftKeyboardWatcher each time getParams is called on it.
 */
fun interface MaskParamsProvider {
    fun getParams(): SoftKeyboardWatcher
}
