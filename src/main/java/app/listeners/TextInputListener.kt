package app.listeners

import com.ixlevia.telmelix.visual.components.CustomEditText

/**
 * onTextInput passes the edit field and a completion callback; onDismiss takes nothing.
 */
interface TextInputListener {
    fun onTextInput(
        initialText: CustomEditText,
        onCompletion: () -> Unit,
    )

    fun onDismiss()
}
