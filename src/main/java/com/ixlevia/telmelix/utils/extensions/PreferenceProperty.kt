package com.ixlevia.telmelix.utils.extensions

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * An activity's start option: the intent extra under key, or defaultValue when the intent has
 * none (or one of another type). Read once, on first access.
 */
class PreferenceProperty<T : Any>(
    private val key: String,
    private val defaultValue: T
) : ReadOnlyProperty<Activity, T> {
    private var value: T? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): T {
        value?.let { return it }
        @Suppress("DEPRECATION")
        val extra = thisRef.intent?.extras?.get(key)
        @Suppress("UNCHECKED_CAST")
        val read = if (defaultValue.javaClass.isInstance(extra)) extra as T else defaultValue
        value = read
        return read
    }
}
