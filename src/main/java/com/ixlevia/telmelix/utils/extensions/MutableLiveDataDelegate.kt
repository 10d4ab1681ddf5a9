/*
 * Exposes a MutableLiveData's value as a plain property, so assigning the property updates the
 * LiveData and notifies its observers.
 */
package com.ixlevia.telmelix.utils.extensions

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class MutableLiveDataDelegate<T>(
    private val liveData: LiveData<T>,
    private val distinct: Boolean
) : ReadWriteProperty<Any, T> {
    init {
        require(liveData is MutableLiveData) { "Property is not instance of MutableLiveData" }
    }

    /**
     * Throws NullPointerException if the LiveData holds no value yet.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T = liveData.value!!

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        val mutableLiveData = liveData as? MutableLiveData<T> ?: throw IllegalArgumentException("Property is not instance of MutableLiveData")
        // With distinct set, a value equal to the current one is skipped, so observers are not
        // notified again for it.
        if (!distinct || value != mutableLiveData.value) {
            if (Looper.getMainLooper().thread == Thread.currentThread()) {
                mutableLiveData.value = value!!
            } else {
                // Off the main thread the update is posted, so a read right after the write may
                // still return the old value.
                mutableLiveData.postValue(value!!)
            }
        }
    }
}
