/*
 * Wraps a PopupMenuItem as a FastAdapter row whose layout, view type and identifier come from
 * fixed resources and the menu item's id. Its view holder sets the row's icon and text from the
 * menu item's drawable and string resources.
 */
package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem
import app.resources.IdResources
import app.resources.LayoutRes
import com.mikepenz.fastadapter.FastAdapter
import com.ixlevia.telmelix.data.PopupMenuItem

class PopupMenuAdapterItem(private val item: PopupMenuItem) : AbstractItem<PopupMenuAdapterItem.PopupMenuViewHolder>() {
    override val layoutRes: Int
        get() = LayoutRes.item_popup_menu

    override fun getViewHolder(v: View) = PopupMenuViewHolder(v)

    /**
     * Identity comes from the menu item's id. Setting it does nothing, so it cannot be
     * overridden.
     */
    override var identifier: Long
        get() = item.id.toLong()
        set(value) {}

    /**
     * All popup menu rows share one view type, so their holders can be recycled for one another.
     */
    override val type: Int
        get() = IdResources.popup_menu_item

    class PopupMenuViewHolder(view: View) : FastAdapter.ViewHolder<PopupMenuAdapterItem>(view) {
        private val iconView: ImageView = view.findViewById(IdResources.image)
        private val titleView: TextView = view.findViewById(IdResources.text)

        /**
         * Payloads are ignored, so every bind sets both views in full.
         */
        override fun bindView(item: PopupMenuAdapterItem, payloads: List<Any>) {
            iconView.setImageResource(item.item.drawableRes)
            titleView.setText(item.item.textRes)
        }

        override fun unbindView(item: PopupMenuAdapterItem) {
            //no op
        }
    }
}
