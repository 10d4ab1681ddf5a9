/*
 * Lambda-friendly callback that receives each changed float value as it happens.
 */
package app.listeners

fun interface FloatValueListener {
    fun onValueChanged(value: Float)
}
