/*
 * FastAdapter list item whose view is sized by the screen orientation each time it is bound. In
 * landscape, bindView sets the item's width to a dimension resource, and in portrait it sets the
 * height to that same dimension. Selection state is only kept in a private field.
 */
package ui.items

import android.content.res.Configuration
import android.view.View
import com.ixlevia.telmelix.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class OrientationItem : AbstractItem<OrientationItem.ViewHolder>() {
    override val type = R.id.calculator_orientation_item_id

    private var selected: Boolean = false

    override var isSelected: Boolean
        get() = selected
        set(value) {
            selected = value
        }

    override val layoutRes: Int = R.layout.filter_calculator_orientation_item

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<OrientationItem>(view) {
        override fun bindView(item: OrientationItem, payloads: List<Any>) {
            val context = itemView.context

            var orientation = context.resources.configuration.orientation
            // An undefined orientation falls back to comparing pixel sizes, e.g. 1920x1080 counts
            // as landscape, and equal width and height count as portrait.
            if (orientation != Configuration.ORIENTATION_LANDSCAPE && orientation != Configuration.ORIENTATION_PORTRAIT) {
                orientation = if (context.resources.displayMetrics.widthPixels > context.resources.displayMetrics.heightPixels) {
                    Configuration.ORIENTATION_LANDSCAPE
                } else {
                    Configuration.ORIENTATION_PORTRAIT
                }
            }

            when (orientation) {
                // Only one side of the layout params is changed per orientation; the other keeps
                // whatever the layout file gave it.
                Configuration.ORIENTATION_LANDSCAPE ->  itemView.layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.filter_calculator_orientation_item_layout_width)
                Configuration.ORIENTATION_PORTRAIT -> itemView.layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.filter_calculator_orientation_item_layout_width)
            }
        }

        override fun unbindView(item: OrientationItem) {
        }
    }
}
