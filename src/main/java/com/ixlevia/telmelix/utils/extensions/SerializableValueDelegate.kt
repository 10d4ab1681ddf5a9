/*
 * Backs a ViewModel property with a SavedStateHandle entry keyed by explicitKey or the property
 * name, and caches the value after the first read.
 */
package com.ixlevia.telmelix.utils.extensions

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property that keeps [Serializable] instance of [T] in [SavedStateHandle]
 *
 * */
class SerializableValueDelegate<T : Serializable> constructor(
    private var savedStateHandle: SavedStateHandle,
    private var defaultValueSupplier: () -> T,
    private val explicitKey: String?
) : ReadWriteProperty<ViewModel, T> {

    private var valueCache: T? = null

    override fun getValue(thisRef: ViewModel, property: KProperty<*>): T {
        // The cache hides any later changes made to the handle under the same key.
        if (valueCache != null) return valueCache!!

        val savedValue = savedStateHandle.get<T>(explicitKey ?: property.name)

        if (savedValue != null) {
            valueCache = savedValue
            return savedValue
        }

        // When the handle has no entry, the supplied default is written back to it, so it is kept
        // in saved state even if the property is never set.
        val defaultValue = defaultValueSupplier()

        savedStateHandle.set(explicitKey ?: property.name, defaultValue)

        valueCache = defaultValue

        return defaultValue
    }

    override fun setValue(thisRef: ViewModel, property: KProperty<*>, value: T) {
        valueCache = value

        savedStateHandle.set(explicitKey ?: property.name, value)
    }
}
