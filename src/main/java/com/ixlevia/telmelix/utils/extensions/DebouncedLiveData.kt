package com.ixlevia.telmelix.utils.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Passes on the source's latest value once it has stayed unchanged for delayMillis; values that a
 * newer one replaces within that time are dropped.
 */
class DebouncedLiveData<T>(
    source: LiveData<T>,
    private val delayMillis: Long,
    private val scope: CoroutineScope
) : MediatorLiveData<T>() {
    private var pending: Job? = null

    init {
        addSource(source) { newValue ->
            pending?.cancel()
            pending = scope.launch {
                delay(delayMillis)
                value = newValue
            }
        }
    }
}
