/*
 * Declares the three per-item comparisons a list diff asks for: identity, content equality and
 * change payload.
 */
package app.diff

interface DiffItemCallback<Item> {
    fun getChangePayload(oldItem: Item, oldItemPosition: Int, newItem: Item, newItemPosition: Int): Any?
    fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean
    fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean
}
