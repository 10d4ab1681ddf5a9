package listeners

/** Turns the editor's controls off while an options screen works, and on again after. */
interface EditingListener {
    fun setControlsEnabled(enabled: Boolean)
}
