/*
 * Tells the adapter's diff how to match and compare items when a list is replaced, with special
 * handling for background cards.
 */
package app.solteria

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.diff.DiffCallback
import com.mikepenz.fastadapter.IItem

internal class ReplaceItemCallback: DiffCallback<IItem<out RecyclerView.ViewHolder>> {
    /**
     * Identity is judged by identifier alone. Items whose ids collide are treated as the same row.
     */
    override fun areItemsTheSame(oldItem: IItem<out RecyclerView.ViewHolder>, newItem: IItem<out RecyclerView.ViewHolder>) = oldItem.identifier == newItem.identifier

    /**
     * Two background cards count as unchanged when their cookies and foreground mask are equal,
     * whatever their other fields; other items fall back to equals.
     */
    override fun areContentsTheSame(oldItem: IItem<out RecyclerView.ViewHolder>, newItem: IItem<out RecyclerView.ViewHolder>) =
        when {
            oldItem is BackgroundImageItem && newItem is BackgroundImageItem ->
                oldItem.cookies == newItem.cookies && oldItem.foregroundMask == newItem.foregroundMask
            else -> oldItem == newItem
        }

    /**
     * When background cards differ, the new cookies and mask are sent as a Pair payload with
     * cookies first. Otherwise the payload is null, which RecyclerView treats as a full rebind.
     */
    override fun getChangePayload(oldItem: IItem<out RecyclerView.ViewHolder>, oldItemPosition: Int, newItem: IItem<out RecyclerView.ViewHolder>, newItemPosition: Int) =
        when {
            oldItem is BackgroundImageItem && newItem is BackgroundImageItem ->
                if (oldItem.cookies == newItem.cookies && oldItem.foregroundMask == newItem.foregroundMask) null
                else Pair(newItem.cookies, newItem.foregroundMask)
            else -> null
        }
}
