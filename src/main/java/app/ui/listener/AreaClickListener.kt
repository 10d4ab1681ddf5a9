/*
 * Receives an area toggle, with a flag saying positive or not.
 */
package app.ui.listener

interface AreaClickListener {
    fun onToggle(isPositive: Boolean)
}
