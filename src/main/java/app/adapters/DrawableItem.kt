/*
 * Shows a given Drawable in a grid cell, with a selection indicator that is visible only while the
 * item is selected. The drawable is set on every bind, whatever the payloads.
 */
package app.adapters

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import app.resources.IdResources
import app.resources.LayoutRes
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class DrawableItem(private val drawable: Drawable) : AbstractItem<DrawableItem.DrawableViewHolder>() {

    override val type: Int = IdResources.drawableItemType

    override val layoutRes: Int = LayoutRes.drawableLayout

    override fun getViewHolder(view: View): DrawableViewHolder {
        return DrawableViewHolder(view)
    }

    class DrawableViewHolder(view: View) : FastAdapter.ViewHolder<DrawableItem>(view) {
        private val imageView: ImageView = view.findViewById(IdResources.miniatureImage)
        private val selectionIndicator: View = view.findViewById(IdResources.selectionIndicator)

        override fun bindView(item: DrawableItem, payloads: List<Any>) {
            imageView.setImageDrawable(item.drawable)
            // GONE rather than INVISIBLE, so the indicator takes no space when hidden.
            selectionIndicator.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }

        /**
         * Nothing is cleared on unbind; the next bind replaces the drawable.
         */
        override fun unbindView(item: DrawableItem) {}
    }
}
