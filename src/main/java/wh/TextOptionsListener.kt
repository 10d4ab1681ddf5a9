package wh

/**
 * The host of the text options: told when they go back and when their dialog is dismissed.
 */
interface TextOptionsListener {
    fun onBack()

    fun onDismissed()
}
