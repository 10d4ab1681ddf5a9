/*
 * Callback pair notified when a trim area is shown or hidden.
 */
package listeners

interface TrimAreaListener {
    fun onShow()
    fun onHide()
}
