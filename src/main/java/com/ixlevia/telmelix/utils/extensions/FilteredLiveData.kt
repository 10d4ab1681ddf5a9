/*
 * Mirrors a source LiveData but forwards only the values the predicate accepts; a rejected value
 * leaves the last accepted one in place.
 */
package com.ixlevia.telmelix.utils.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Custom LiveData implementation for filtering LiveData
 *
 * */
class FilteredLiveData<T> constructor(
    source: LiveData<T>,
    private val predicate: (T) -> Boolean
) : MediatorLiveData<T>() {
    init {
        addSource(source) {
            setIfMatches(it)
        }
    }

    private fun setIfMatches(newValue: T) {
        if (predicate(newValue)) {
            value = newValue
        }
    }
}
