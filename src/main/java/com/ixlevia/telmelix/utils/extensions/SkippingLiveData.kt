package com.ixlevia.telmelix.utils.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Passes on the source's values after dropping its first skipCount emissions (a restored screen
 * skips the values it already applied).
 */
class SkippingLiveData<T>(
    source: LiveData<T>,
    skipCount: Int
) : MediatorLiveData<T>() {
    private var toSkip = skipCount

    init {
        addSource(source) {
            if (toSkip > 0) {
                toSkip--
            } else {
                value = it
            }
        }
    }
}
