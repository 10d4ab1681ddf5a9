/*
 * Dispatches a ResultWrapper to exactly one callback, passing the value on success or the reason,
 * throwable and extras on error.
 */
package com.ixlevia.telmelix.utils

/**
 * Process the result using the provided callbacks.
 */
fun <T> ResultWrapper<T>.fold(
    onSuccess: (T) -> Unit,
    onFailure: (reason: ErrorReason, throwable: Throwable?, extras: Map<String, String>) -> Unit
) {
    when (this) {
        is ResultWrapper.Success -> onSuccess(value)
        is ResultWrapper.Error -> onFailure(reason, throwable, extras)
    }
}
