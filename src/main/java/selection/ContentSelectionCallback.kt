package selection

/**
 * A screen that opens the content of a pack chosen in a pack list or pack dialog (by its id).
 */
interface ContentSelectionCallback {
    fun onContentSelected(packId: Int)
}
