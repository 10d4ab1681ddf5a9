/*
 * Backs a ViewModel property with a SavedStateHandle entry keyed by explicitKey or the property
 * name, and caches the value after the first read.
 */
package com.ixlevia.telmelix.utils.extensions

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property that keeps [Parcelable] instance of [T] in [SavedStateHandle]
 *
 * */
class ParcelableValueDelegate<T : Parcelable> constructor(
    private var savedStateHandle: SavedStateHandle,
    private var defaultValueSupplier: () -> T,
    private val explicitKey: String?
) : ReadWriteProperty<ViewModel, T> {

    private var valueCache: T? = null

    override fun getValue(thisRef: ViewModel, property: KProperty<*>): T {
        // Once a value is cached, later changes made to the handle under the same key are not
        // seen.
        if (valueCache != null) return valueCache!!

        val savedValue = savedStateHandle.get<T>(explicitKey ?: property.name)

        // A missing entry falls back to the supplier; that default stays only in memory and
        // reaches the handle only when setValue runs.
        val defaultValue: T = savedValue ?: defaultValueSupplier()

        valueCache = defaultValue

        return valueCache!!
    }

    override fun setValue(thisRef: ViewModel, property: KProperty<*>, value: T) {
        valueCache = value

        savedStateHandle.set(explicitKey ?: property.name, value)
    }
}
