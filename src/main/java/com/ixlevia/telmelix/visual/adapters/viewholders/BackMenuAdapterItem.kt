package com.ixlevia.telmelix.visual.adapters.viewholders

import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.ixlevia.telmelix.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * The first item of an options menu: an icon that leads back to the main menu. Its identifier is
 * the id it was made with.
 */
class BackMenuAdapterItem(
    private val id: Int,
    @DrawableRes private val drawableRes: Int
) : AbstractItem<BackMenuAdapterItem.ViewHolder>() {

    override var identifier: Long
        get() = id.toLong()
        set(value) {}

    override val type: Int
        get() = R.id.back_main_menu_button

    override val layoutRes: Int
        get() = R.layout.item_tinted_icon

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    class ViewHolder(view: View) : FastAdapter.ViewHolder<BackMenuAdapterItem>(view) {
        private val imageView: ImageView = view.findViewById(R.id.image_view)

        override fun bindView(item: BackMenuAdapterItem, payloads: List<Any>) {
            itemView.id = item.id
            imageView.setImageResource(item.drawableRes)
        }

        override fun unbindView(item: BackMenuAdapterItem) {
            imageView.setImageDrawable(null)
        }
    }
}
