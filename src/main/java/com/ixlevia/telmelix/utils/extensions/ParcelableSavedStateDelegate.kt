package com.ixlevia.telmelix.utils.extensions

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Delegate for retrieving [Parcelable] instance of [T] from [SavedStateHandle] or create a default value if system
 * does not have saved instance of [T]
 *
 * @property savedStateHandle instance of [SavedStateHandle]
 * @property defaultValueSupplier [Function0] of [T] that supplies default instance of [T]
 * @property explicitKey [String] if present will used instead of property name, otherwise used property name
 */
class ParcelableSavedStateDelegate<T : Parcelable> constructor(
    private var savedStateHandle: SavedStateHandle,
    private var defaultValueSupplier: (() -> T)?,
    private val explicitKey: String?
) : ReadWriteProperty<ViewModel, T?> {
    private var valueSet = false
    private var value: T? = null

    override fun getValue(thisRef: ViewModel, property: KProperty<*>): T? {
        // A non-null cached value skips the handle lookup.
        if (value != null) return value

        // The key defaults to the property name, so it must be unique within the handle.
        val savedValue = savedStateHandle.get<T>(explicitKey ?: property.name)

        value = savedValue
        if (savedValue != null) {
            return savedValue
        }

        // The default is created at most once and is not written to the handle. Once it is used,
        // reads with no saved entry return null.
        if (!valueSet) {
            value = defaultValueSupplier?.invoke()

            valueSet = true
        }

        return value
    }

    override fun setValue(thisRef: ViewModel, property: KProperty<*>, value: T?) {
        this.value = value
        // Null removes the entry rather than storing null, so the next read goes back to the
        // handle.
        if (value == null) {
            val previousValue = savedStateHandle.remove<Parcelable>(explicitKey ?: property.name)

            return
        }

        // Stored in the handle so the value survives process recreation.
        savedStateHandle.set(explicitKey ?: property.name, value)
    }
}
