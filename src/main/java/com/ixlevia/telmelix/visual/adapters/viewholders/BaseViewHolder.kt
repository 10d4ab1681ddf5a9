package com.ixlevia.telmelix.visual.adapters.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row that binds one item of type T. Rows that show a selection, react to partial updates
 * or hold resources override the matching hooks; clicks go to the row's whole view by default.
 */
abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(item: T)

    /**
     * A partial update rebinds the whole row unless the row handles the payload itself.
     */
    open fun bindPayload(item: T, payload: Any?) {
        bind(item)
    }

    open fun setClickListener(clickListener: View.OnClickListener) {
        itemView.setOnClickListener(clickListener)
    }

    /**
     * Called with the adapter's selected position: the row shows itself selected when that is its
     * own position.
     */
    open fun updateSelection(position: Int) {
        itemView.isSelected = position == bindingAdapterPosition
    }

    /**
     * Called when the row is recycled: a running animation stops; rows that load images release
     * them as well.
     */
    open fun recycle() {
        itemView.clearAnimation()
    }
}
