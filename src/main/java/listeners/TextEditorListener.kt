package listeners

import com.ixlevia.telmelix.data.TextCookie

/**
 * Told by the text being edited: its text changed, a text preset was chosen for it, it asks for
 * the keyboard, or it was redrawn with new settings.
 */
interface TextEditorListener {
    fun onTextDataChanged()

    fun onTextPresetSelected(cookie: TextCookie)

    fun onKeyboardRequested()

    fun onTextRefresh()
}
