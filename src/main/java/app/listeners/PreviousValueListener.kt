/*
 * Lambda callback handed a previous value of type T to restore.
 */
package app.listeners

fun interface PreviousValueListener<T> {
    fun onRestore(previous: T)
}
