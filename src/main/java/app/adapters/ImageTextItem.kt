/*
 * Shows a fixed image and a text resource in a FastAdapter list cell, with an overlay marking
 * selection. The holder finds its views once. Each bind sets the image, shows the overlay only
 * while the item is selected, and fills the text from TextWrapCache. It hands the cache a lambda
 * that wraps the string to the text view's width.
 */
package app.adapters

import com.ixlevia.telmelix.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import com.ixlevia.telmelix.utils.TextWrapCache
import com.ixlevia.telmelix.visual.components.ImageTextView

class ImageTextItem(
    private val id: Int,
    @param:StringRes private val textRes: Int,
    @param:DrawableRes private val drawableRes: Int
) : AbstractItem<ImageTextItem.ImageTextHolder>() {
    override val layoutRes: Int get() = R.layout.image_text_adapter_item

    override val type: Int
        get() = R.id.image_text_item_type

    /**
     * The identifier comes from the constructor id, and any assigned value is ignored.
     */
    override var identifier: Long
        get() = id.toLong()
        set(value) {}

    class ImageTextHolder(view: View) : FastAdapter.ViewHolder<ImageTextItem>(view) {
        private val imageTextView = view.findViewById<ImageTextView>(R.id.image_text_item_view)
        private val selectionView = view.findViewById<View>(R.id.overlay)

        override fun bindView(item: ImageTextItem, payloads: List<Any>) {
            imageTextView.setImageResource(item.drawableRes)

            selectionView.isVisible = if (item.isSelected) true else false

            val textView = imageTextView.textView
            // The cache key is only the string resource id, not the view or its width.
            textView.text = TextWrapCache.getCachedString(item.textRes) {
                TextWrapCache.wrapTextToWidth(textView, item.textRes)
            }
        }

        override fun unbindView(item: ImageTextItem) { }
    }

    override fun getViewHolder(view: View) = ImageTextHolder(view)
}
