/*
 * Single-method callback, usable as a lambda, that receives a toggled Boolean.
 */
package app.listeners

fun interface BooleanChangeListener {

    fun onToggled(value: Boolean)
}
