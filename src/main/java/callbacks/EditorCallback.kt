package callbacks

/**
 * The screen hosting an EditorCloneAreaView: told once, when the view is first attached, that
 * it is ready.
 */
interface EditorCallback {
    fun onViewReady()
}
