/*
 * Diffs FastAdapter items by identifier for identity and by equals for content.
 */
package app.diff

import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.diff.DiffCallback

class ItemDiffCallback<Item : IItem<*>> : DiffCallback<Item> {
    override fun getChangePayload(
        oldItem: Item,
        oldItemPosition: Int,
        newItem: Item,
        newItemPosition: Int,
    ): Any? {
        // Gives no payload for any change, so a changed item is bound again in full.
        return null
    }

    override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean = oldItem.identifier == newItem.identifier

    override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean = oldItem == newItem
}
