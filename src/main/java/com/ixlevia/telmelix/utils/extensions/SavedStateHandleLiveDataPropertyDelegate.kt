package com.ixlevia.telmelix.utils.extensions

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import java.io.Serializable
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Property delegate for retrieving values from [SavedStateHandle] instance
 * @property savedStateHandle [SavedStateHandle]
 * @property initialValue used if [SavedStateHandle] does not have specified property
 * @property explicitKey if present will used instead of property name, otherwise used property name
 * */
class SavedStateHandleLiveDataPropertyDelegate<T : MutableLiveData<E>, E : Serializable> constructor(
    private val savedStateHandle: SavedStateHandle,
    private var initialValue: E?,
    private val explicitKey: String?
) : ReadOnlyProperty<ViewModel, T> {
    /**
     * Caches the LiveData so every read returns the same instance and observers stay attached.
     */
    private var valueCache: T? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: ViewModel, property: KProperty<*>): T {
        if (valueCache == null) {
            // The key is resolved on first access only.
            val key = explicitKey ?: property.name

            // With no initial value, the LiveData holds whatever the handle has for the key,
            // possibly null. A saved value always wins over initialValue.
            valueCache = if (initialValue == null) {
                savedStateHandle.getLiveData<E?>(key) as T
            } else {
                savedStateHandle.getLiveData<E>(key, initialValue as E) as T
            }
        }

        return valueCache!!
    }
}
