package app.listeners

import com.ixlevia.telmelix.utils.SoftKeyboardStateWatcher

/**
 * Returns a SoftKeyboardStateWatcher each time getParams is called on it.
 */
fun interface MaskParamsProvider {
    fun getParams(): SoftKeyboardStateWatcher
}
