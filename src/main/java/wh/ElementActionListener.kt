package wh

/**
 * The editor behind the actions on a selected element (sticker or image): clone, replace, edit and
 * remove it, add a sticker, and its state kept for a flow that leaves the screen.
 */
interface ElementActionListener {
    fun onCloneElement()

    fun onCloneClick()

    fun onReplaceImageClick()

    fun onImageEditClick()

    fun onRemoveClick()

    fun onAddStickerClick()

    fun onLayerChanged()

    fun createStateBundle(): android.os.Bundle
}
