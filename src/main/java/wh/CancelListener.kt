package wh

/** Told when the user cancels the picker, so the host restores what it showed before. */
interface CancelListener {
    fun onCancel()
}
