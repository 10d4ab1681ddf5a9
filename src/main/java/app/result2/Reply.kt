package app.result2

import app.constants2.StringKeys

/**
 * Sealed wrapper type representing the outcome of a call, either a Success carrying data or a Failure carrying an exception.
 *
 * @param DATA The type of the response payload on the Success branch.
 */
sealed interface Reply<out DATA> {
    /**
     * Represents a successful call carrying the given data payload.
     *
     * @param DATA The type of the response payload.
     * @property data The data payload.
     */
    data class Success<out DATA>(val data: DATA) : Reply<DATA>

    /**
     * Represents a failed call carrying the given exception.
     *
     * @property exception The exception thrown during the call.
     */
    data class Failure(val exception: Exception) : Reply<Nothing> {
        /**
         * Returns a string representation of this Failure, formatted as the failurePrefix constant followed by the exception and a closing parenthesis.
         */
        override fun toString(): String {
            // Only the closing parenthesis is added here. The exception's own toString supplies
            // the text between it and failurePrefix. Success keeps the default data class format.
            return StringKeys.failurePrefix + exception + ")"
        }
    }
}
