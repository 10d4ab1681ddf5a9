package app.listeners

import com.ixlevia.telmelix.visual.components.CustomEditText

/**
 * onTextInput passes the edit field (or none: the host's own) and a completion callback;
 * showKeyboard takes nothing.
 */
interface TextInputListener {
    fun onTextInput(
        initialText: CustomEditText?,
        onCompletion: () -> Unit,
    )

    fun showKeyboard()
}
