/*
 * Inflates a view binding into a ViewGroup eagerly, when the delegate is constructed, and returns
 * that same binding on every read.
 */
package com.ixlevia.telmelix.utils.extensions

import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ViewGroupViewBindingDelegate<T : ViewBinding>(
    view: ViewGroup,
    initializer: (LayoutInflater, ViewGroup, Boolean) -> T
) : ReadOnlyProperty<ViewGroup, T> {

    private val binding: T

    init {
        // Construction off the main thread throws before anything is inflated.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalThreadStateException("Layout Inflation should be done on the main thread only.")
        }

        val inflater = LayoutInflater.from(view.context)
        // The view is passed as parent with true, so a generated inflate reference attaches the
        // layout to it.
        binding = initializer.invoke(inflater, view, true)
    }

    override fun getValue(thisRef: ViewGroup, property: KProperty<*>) = binding
}
