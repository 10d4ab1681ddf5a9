/*
 * Shows an icon-only cell: an image with a tint, on an optional background. The cell's width is
 * worked out once, when the item is built, from app resources and the constructor arguments, and
 * its height is always `item_size`. `getViewHolder` passes the item's current `tintColor` to the
 * holder, which resolves it to a tint list once. So a change to `tintColor` only affects holders
 * created after the change. The `id` serves as both view type and identifier, and selection is
 * kept in a private field.
 */
package app.adapters

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import com.ixlevia.telmelix.core.AppCore

class TintedIconItem @JvmOverloads constructor(
    private val id: Int,
    private val imageResId: Int,
    private val backgroundResId: Int = 0,
    customWidth: Int = 0,
    horizontalPadding: Int = 0,
) : AbstractItem<TintedIconItem.TintedIconViewHolder>() {

    private var selected = false

    override val type get() = id
    override val layoutRes: Int get() = R.layout.item_tinted_icon

    /**
     * The default width is item_size. A custom width wins; a horizontal padding makes the cell just
     * wide enough for the icon with that padding on each side.
     */
    private var width = AppCore.getAppContext().resources.let {
        // The branches are checked in order, so a positive `customWidth` wins even when a padding
        // is also given. Non-positive values count as unset.
        when {
            customWidth > 0 -> customWidth
            // For example, if `default_icon_size` resolves to 24 px, a padding of 8 gives a width
            // of 24 + 2 × 8 = 40 px.
            horizontalPadding > 0 -> it.getDimensionPixelSize(R.dimen.default_icon_size) + 2 * horizontalPadding
            else -> it.getDimensionPixelSize(R.dimen.item_size)
        }
    }
    /**
     * A color resource id, not a color value. It is read only in `getViewHolder`.
     */
    var tintColor = R.color.gray_out

    override var identifier: Long
        get() = id.toLong()
        set(value) {}

    override var isSelected: Boolean
        get() = selected
        set(value) {
            selected = value
        }

    override fun getViewHolder(v: View): TintedIconViewHolder {
        // Only the width varies between items. The height comes from `item_size`, so rows line up
        // whatever the width.
        v.layoutParams = RecyclerView.LayoutParams(width, v.resources.getDimensionPixelSize(R.dimen.item_size))
        return TintedIconViewHolder(v, tintColor)
    }

    class TintedIconViewHolder(view: View, tintColor: Int) : FastAdapter.ViewHolder<TintedIconItem>(view) {
        val imageView: ImageView = view.findViewById(R.id.image_view)
        /**
         * The tint is fixed for the holder's lifetime, and `bindView` reapplies this same list.
         */
        private val tintList = ContextCompat.getColorStateList(imageView.context, tintColor)

        init {
            // Forces the image to a square of `default_icon_size`, whatever the layout declares.
            // This matches the icon size used in the padding-based width.
            imageView.layoutParams.width = imageView.resources.getDimensionPixelSize(R.dimen.default_icon_size)
            imageView.layoutParams.height = imageView.resources.getDimensionPixelSize(R.dimen.default_icon_size)
        }

        override fun bindView(item: TintedIconItem, payloads: List<Any>) {
            imageView.setImageResource(item.imageResId)
            ImageViewCompat.setImageTintList(imageView, tintList)
            itemView.setBackgroundResource(item.backgroundResId)
        }

        override fun unbindView(item: TintedIconItem) {}
    }
}
