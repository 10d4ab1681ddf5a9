/*
 * Shows an icon cell built only from resource ids: an image tinted with `icon_tint`, a title, a
 * background and an optional "new" highlight. The constructor `id` serves as both the view type
 * and the identifier. So FastAdapter matches items by it, and each distinct id gets its own pool
 * of recycled holders. Selection is kept in a private field. `getViewHolder` can force a fixed row
 * height. The holder then sets every view on each bind.
 */
package app.adapters

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import com.ixlevia.telmelix.visual.components.HighlightView

@Suppress("LeakingThis")
open class IconItem(
    private val id: Int,
    private val imageResId: Int,
    private val textResId: Int,
    private val backgroundResId: Int = 0,
    var showNewIcon: Boolean = false,
    private val itemHeight: Int = 0,
) : AbstractItem<IconItem.IconViewHolder>() {

    private var selected = false

    /**
     * Two items with different ids never share recycled holders, even though they use the same
     * layout.
     */
    override val type get() = id
    override val layoutRes: Int get() = R.layout.item_icon

    /**
     * The setter ignores writes, so the identifier always stays equal to `id`, whatever
     * FastAdapter tries to assign.
     */
    override var identifier: Long
        get() = id.toLong()
        set(value) {}

    override var isSelected: Boolean
        get() = selected
        set(value) {
            selected = value
        }

    override fun getViewHolder(v: View): IconViewHolder {
        val holder = IconViewHolder(v)
        val view = holder.itemView
        val params = view.layoutParams as RecyclerView.LayoutParams
        // With the default `itemHeight` of 0, the height from the layout is kept. For example, 120
        // forces a 120 px row.
        if (itemHeight > 0) params.height = itemHeight
        view.layoutParams = params
        return holder
    }

    class IconViewHolder(view: View) : FastAdapter.ViewHolder<IconItem>(view) {
        val imageView: ImageView = view.findViewById(R.id.image_view)
        val titleView: TextView = view.findViewById(R.id.title_view)
        val newIconView: HighlightView = view.findViewById(R.id.new_icon)
        /**
         * The tint list is resolved once per holder and then reused on every bind.
         */
        private val tintList = ContextCompat.getColorStateList(imageView.context, R.color.icon_tint)

        override fun bindView(item: IconItem, payloads: List<Any>) {
            imageView.setImageResource(item.imageResId)
            ImageViewCompat.setImageTintList(imageView, tintList)
            titleView.setText(item.textResId)
            // A `backgroundResId` of 0 removes any background the recycled view had, as
            // `setBackgroundResource(0)` does.
            itemView.setBackgroundResource(item.backgroundResId)
            newIconView.isVisible = item.showNewIcon
        }

        /**
         * Nothing needs resetting here, because `bindView` overwrites every view it touches.
         */
        override fun unbindView(item: IconItem) {}
    }
}
