/*
 * Shows one figure as a selectable list cell, loading the figure's model into the image through
 * GlideImageLoader and showing a mark when the item is selected.
 */
package app.items

import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import app.glide.bitmap.GlideImageLoader
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.Figure
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class FigureItem(val figure: Figure) : AbstractItem<FigureItem.FigureHolder>() {

    override val type: Int
        get() = R.id.figure_item

    override val layoutRes: Int get() = R.layout.item_simple

    /**
     * Built from the figure's id; assigned values are discarded.
     */
    override var identifier: Long
        get() = figure.id.toLong()
        set(value) {}

    override fun getViewHolder(v: View): FigureHolder = FigureHolder(v)

    class FigureHolder(view: View) : FastAdapter.ViewHolder<FigureItem>(view) {

        private val imageView: ImageView = view.findViewById(R.id.image)
        private val selectionMark: View = view.findViewById(R.id.selection_mark)

        override fun bindView(item: FigureItem, payloads: List<Any>) {
            itemView.setBackgroundResource(R.drawable.menu_item_selector)
            selectionMark.isVisible = item.isSelected
            // A non-empty payload means only a partial update such as a selection change, so the
            // image is loaded only on a full bind. The mark above reads the item's own isSelected
            // flag and updates either way.
            if (payloads.isEmpty()) {
                item.figure.model?.let { GlideImageLoader.loadWithView(it, imageView) }
            }
        }

        override fun unbindView(item: FigureItem) {
        }
    }

}
