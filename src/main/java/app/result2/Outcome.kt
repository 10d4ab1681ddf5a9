package app.result2

/**
 * Sealed result type representing the outcome of an operation, either a `Success` wrapping a payload or a `Failure` wrapping an exception.
 *
 * @param T The type of the success payload.
 */
sealed interface Outcome<out T> {
    /**
     * Represents a successful operation carrying the given data payload.
     *
     * @param T The type of the success payload.
     * @param data The data payload.
     */
    data class Success<out T>(val data: T) : Outcome<T>

    /**
     * Represents a failed operation carrying the given exception.
     *
     * @param exception The exception thrown during the operation.
     */
    data class Failure(val exception: Exception) : Outcome<Nothing>
}
