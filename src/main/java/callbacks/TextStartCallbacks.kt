package callbacks

/** The host of the text start dialog: asked to finish, and told when the dialog is dismissed. */
interface TextStartCallbacks {
    fun onFinishRequested()

    fun onTextStartDismissed()
}
