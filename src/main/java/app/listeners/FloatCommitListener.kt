/*
 * Lambda-friendly callback that receives a float value once it is committed.
 */
package app.listeners

fun interface FloatCommitListener {
    fun onValueCommitted(value: Float)
}
