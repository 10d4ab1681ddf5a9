package com.ixlevia.telmelix.utils.extensions

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Property delegate giving a [MutableLiveData] kept in a [SavedStateHandle], so its value
 * survives process death.
 * @property initialValue used while the handle holds nothing for the key
 * @property explicitKey used as the key if present, otherwise the property name
 */
class SavedStateLiveDataDelegate<T>(
    private val savedStateHandle: SavedStateHandle,
    private val initialValue: T,
    private val explicitKey: String? = null
) : ReadOnlyProperty<Any, MutableLiveData<T>> {
    private var valueCache: MutableLiveData<T>? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): MutableLiveData<T> {
        return valueCache ?: run {
            val key = explicitKey ?: property.name
            val liveData: MutableLiveData<T> = if (initialValue == null) {
                savedStateHandle.getLiveData(key)
            } else {
                savedStateHandle.getLiveData<T>(key, initialValue)
            }
            valueCache = liveData
            liveData
        }
    }
}
