package com.ixlevia.videoeffects.data

/**
 * The state of data loaded in the background: still loading, loaded with its value, or failed.
 */
sealed class DataLoadState<out T> {

    object Loading : DataLoadState<Nothing>()

    data class Success<T>(val value: T) : DataLoadState<T>()

    data class Failure(val error: Throwable? = null) : DataLoadState<Nothing>()
}
