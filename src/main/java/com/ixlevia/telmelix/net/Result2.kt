/*
 * Models an outcome as a success value, an error, or loading.
 */
package com.ixlevia.telmelix.net

sealed class Result2<out T> {
    data class Success<out T>(val value: T) : Result2<T>()
    class Error(val exception: Throwable) : Result2<Nothing>()
    object Loading : Result2<Nothing>()
}
