package pager

/**
 * Watchers of a list of entries that is edited in place (such as a gradient's color stops).
 */
interface PackToItemMapper {

    /** Told when the whole list is replaced, or when the entry at a position changes. */
    interface TagItem {
        fun onReset()

        fun onChanged(position: Int, actionOnPacks: Int)
    }
}
