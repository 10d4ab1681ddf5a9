package listeners

import com.ixlevia.telmelix.data.TextCookie

/**
 * The editor that holds the text layers, as the text options panel drives it: adds a text layer
 * (from a cookie, or a fresh one when null), clones the selected one, and switches the layers'
 * touch handling on or off while a panel edits one of them.
 */
interface TextLayerCallback {
    fun addTextLayer(cookie: TextCookie?)

    fun cloneLayer()

    fun setLayersEnabled(enabled: Boolean)
}
