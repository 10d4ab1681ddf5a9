package com.ixlevia.telmelix.utils.extensions

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/**
 * Combine two LiveData in one, which on every change call [block] and set the new value to the result
 *
 * */
@Suppress("UNCHECKED_CAST")
fun <T, K, R> LiveData<T>.combineWith(
    liveData: LiveData<K>,
    block: (T, K) -> R
): LiveData<R> {
    val result = MediatorLiveData<R>()

    // A change in either source recomputes from both current values. A source never set passes
    // null through the unchecked cast.
    result.addSource(this) {
        result.value = block(this.value as T, liveData.value as K)
    }

    result.addSource(liveData) {
        result.value = block(this.value as T, liveData.value as K)
    }

    return result
}

/**
 * Setting new value safely on main or call [postValue] on background thread
 *
 * */
fun <T> MutableLiveData<T>.setValueSafely(newValue: T) {
    // Assigning value off the main thread throws. postValue delivers later, so an immediate read
    // may still return the old value.
    if (Looper.getMainLooper().thread == Thread.currentThread()) {
        this.value = newValue
    } else {
        this.postValue(newValue)
    }
}
