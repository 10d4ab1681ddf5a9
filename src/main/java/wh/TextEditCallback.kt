package wh

/** Told whether the layer remove action is available, as the stickers view's selection changes. */
interface TextEditCallback {
    fun onRemoveLayerStateChanged(enabled: Boolean)
}
