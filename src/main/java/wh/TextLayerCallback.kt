package wh

import com.ixlevia.telmelix.data.TextCookie

/**
 * The editor that holds the text layers: adds one (from a cookie, or a fresh one when null), clones
 * the selected one, names the text that was selected before, and turns double-click editing on or
 * off on every text.
 */
interface TextLayerCallback {
    suspend fun onAddText(textCookie: TextCookie?)

    fun onCloneText()

    fun getPreviousComponent(): Any?

    fun setTextDoubleClickEnabled(enabled: Boolean)
}
