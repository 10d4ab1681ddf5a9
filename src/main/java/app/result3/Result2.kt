/*
 * Outcome type: data plus response time on success, or an exception on failure.
 */
package app.result3

sealed interface Result2<out T> {
    data class Success<T>(val data: T, val responseTime: Long) : Result2<T>
    data class Failure(val exception: Exception) : Result2<Nothing>
}
