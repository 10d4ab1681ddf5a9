package app.solteria

import androidx.recyclerview.widget.RecyclerView
import app.diff.DiffItemCallback
import app.resources2.ListItem

internal class ReplaceItemCallback: DiffItemCallback<ListItem<out RecyclerView.ViewHolder>> {
    /**
     * Identity is judged by itemId alone. Items whose ids collide are treated as the same row.
     */
    override fun areItemsTheSame(oldItem: ListItem<out RecyclerView.ViewHolder>, newItem: ListItem<out RecyclerView.ViewHolder>) = oldItem.itemId == newItem.itemId

    override fun areContentsTheSame(oldItem: ListItem<out RecyclerView.ViewHolder>, newItem: ListItem<out RecyclerView.ViewHolder>) =
        when {
            // Background items count as unchanged when both cookies and foregroundMask are equal.
            // Any other field is ignored.
            oldItem is BackgroundImageItem && newItem is BackgroundImageItem ->
                oldItem.cookies == newItem.cookies && oldItem.foregroundMask == newItem.foregroundMask
            else -> oldItem == newItem
        }

    override fun getChangePayload(oldItem: ListItem<out RecyclerView.ViewHolder>, oldItemPosition: Int, newItem: ListItem<out RecyclerView.ViewHolder>, newItemPosition: Int) =
        when {
            // The payload carries the new cookies and mask. It is null when neither changed, and
            // always null for other item types.
            oldItem is BackgroundImageItem && newItem is BackgroundImageItem ->
                if (oldItem.cookies == newItem.cookies && oldItem.foregroundMask == newItem.foregroundMask) null
                else Pair(newItem.cookies, newItem.foregroundMask)
            else -> null
        }
}
