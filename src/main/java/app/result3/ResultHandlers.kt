/*
 * Inline helper that unpacks a Result2, giving success data with its response time or the
 * failure's exception.
 */
package app.result3

/**
 * Dispatches a [Result2] to the callback matching its type.
 */
inline fun <T> Result2<T>.handleResult(
    crossinline onSuccess: (T, responseTime: Long) -> Unit,
    crossinline onFailure: (Exception) -> Unit
) {
    when (this) {
        is Result2.Success -> onSuccess(data, responseTime)
        is Result2.Failure -> onFailure(exception)
    }
}
