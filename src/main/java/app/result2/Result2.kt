package app.result2

/**
 * Generic result type, either a `Success` or a `Failure` wrapping a throwable.
 *
 * The `Success` variant carries a response id, payload data, and the response time.
 */
sealed interface Result2<out T> {
    /**
     * Represents a successful result carrying the response identifier, data, and response time.
     *
     * @param T The type of the payload.
     * @property responseId The identifier of the response.
     * @property data The payload of type `T`.
     * @property responseTime The response time.
     */
    data class Success<out T>(val responseId: String, val data: T, val responseTime: Long) :
        Result2<T>

    /**
     * Represents a failed result wrapping the throwable that caused the failure.
     *
     * @property throwable The exception or error that caused the failure.
     */
    data class Failure(val throwable: Throwable) : Result2<Nothing>
}
