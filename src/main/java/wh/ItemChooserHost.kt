package wh

/**
 * A screen that can open the item chooser of an installed pack, where single items of the pack
 * are picked.
 */
interface ItemChooserHost {
    fun showItemChooser(packId: Int)
}
