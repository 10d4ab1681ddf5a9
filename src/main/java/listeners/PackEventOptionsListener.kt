package listeners

/**
 * Edit and remove taps on an event row of the pack-event editor's lists (PackEventAdapter).
 */
interface PackEventOptionsListener {
    fun onEditClick(id: Long)
    fun onRemoveClick(id: Long, eventName: String)
}
