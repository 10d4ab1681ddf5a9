/*
 * Represents loading, success with a value, or an error with an optional cause.
 */
package app.textprompt

sealed class Result2<out T> {
    data class Success<out T>(val value: T) : Result2<T>()
    data class Error(val error: Throwable? = null) : Result2<Nothing>()
    object Loading : Result2<Nothing>()
}
