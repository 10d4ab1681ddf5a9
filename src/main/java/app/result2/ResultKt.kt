package app.result2

/**
 * Calls [onSuccess] with the response id, data, and response time when the receiver is a `Success`, or [onFailure] with the throwable when it is a `Failure`.
 *
 * @param onSuccess Called with the response id, data payload, and response time when the receiver is a `Success`.
 * @param onFailure Called with the throwable when the receiver is a `Failure`.
 */
fun <T> Result2<T>.fold(onSuccess: (String, T, Long) -> Unit, onFailure: (Throwable) -> Unit) {
    // The when covers every variant of the sealed interface, so exactly one callback runs per
    // call.
    when (this) {
        is Result2.Success -> onSuccess(responseId, data, responseTime)
        is Result2.Failure -> onFailure(throwable)
    }
}
