package wh

/**
 * A clone editor screen: told when a dialog it opened is dismissed.
 */
interface EditorCallback {
    fun onDismissed()
}
