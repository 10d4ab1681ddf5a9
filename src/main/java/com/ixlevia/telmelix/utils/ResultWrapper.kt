package com.ixlevia.telmelix.utils

/**
 * A generic class that holds a value with success/error status
 */
sealed class ResultWrapper<out T> {
    class Success<out T>(val value: T) : ResultWrapper<T>()
    /**
     * Error extends ResultWrapper<Nothing>, so covariance lets it stand for any ResultWrapper<T>.
     */
    class Error(val reason: ErrorReason, val throwable: Throwable? = null, val extras: Map<String, String> = emptyMap()) :
        ResultWrapper<Nothing>()
}
