package com.ixlevia.telmelix.utils.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Follows [source] but lets its first [initialValue] emissions pass unseen: the value that a
 * screen already shows (a restored cookie) is not applied a second time.
 */
class DefaultValueLiveData<T>(source: LiveData<T>, initialValue: Int) : MediatorLiveData<T>() {
    private var remainingToSkip = initialValue

    init {
        addSource(source) { value ->
            if (remainingToSkip > 0) {
                remainingToSkip--
            } else {
                setValue(value)
            }
        }
    }

    /** With skipFirst the first emission is skipped. */
    constructor(source: LiveData<T>, skipFirst: Boolean) : this(source, if (skipFirst) 1 else 0)
}
