/*
 * Returns the one list it was given on every call, as a saved-state default.
 */
package com.ixlevia.telmelix.visual.viewmodel.blur_background

import java.io.Serializable

class ColorSplashListSupplier<T : Serializable>(private val _list: T) : () -> T {
    override fun invoke(): T {
        return _list
    }
}
