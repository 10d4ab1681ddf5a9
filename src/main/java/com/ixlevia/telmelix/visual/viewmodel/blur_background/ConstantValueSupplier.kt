/*
 * Returns its one fixed value on every call, as a saved-state default.
 */
package com.ixlevia.telmelix.visual.viewmodel.blur_background

import java.io.Serializable

class ConstantValueSupplier<T : Serializable>(private val _value: T) : () -> T {
    override fun invoke(): T {
        return _value
    }
}
