package app.diff

import app.resources2.ListItem

/**
 * Items match by id and contents match by equals. getChangePayload always returns null, so no
 * payload is produced.
 */
class ItemDiffCallback<Item : ListItem<*>> : DiffItemCallback<Item> {
    override fun getChangePayload(
        oldItem: Item,
        oldItemPosition: Int,
        newItem: Item,
        newItemPosition: Int,
    ): Any? {
        return null
    }

    override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean = oldItem == newItem
}
