/*
 * Describes one main-menu entry in a FastAdapter-style list. The item holds an id, a text
 * resource, an image resource and a locked flag, and its view holder copies these onto an
 * image-with-text view, passes the highlight view to HighlightManager and shows or hides a lock
 * icon.
 */
package com.ixlevia.telmelix.visual.adapters.viewholders

import android.view.View
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.StringUtils
import com.ixlevia.telmelix.utils.highlight.HighlightManager
import com.ixlevia.telmelix.visual.components.ImageTextView
import kd.R
import ni.FastAdapter
import si.AbstractItem

class MainMenuAdapterItem(private val itemId: Int, private val textRes: Int, private val drawableRes: Int, private val locked: Boolean = false) : AbstractItem<MainMenuAdapterItem.ViewHolder>() {
    /**
     * Derived from itemId, so item 7 always reports identifier 7L, and any assignment is ignored.
     */
    override var identifier: Long
        get() = itemId.toLong()
        set(value) {}
    override val type: Int
        get() = R.id.main_menu_type_item

    override val layoutRes: Int
        get() = R.layout.view_main_menu_item

    override fun createViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<MainMenuAdapterItem>(view) {

        /**
         * Child views are looked up once, when the holder is created, and reused for every later
         * bind.
         */
        private val imageTextView: ImageTextView = itemView.findViewById(R.id.image_text_view)
        private val newHighlightView: View = itemView.findViewById(R.id.new_highlight_view_item)
        private val lockIconView: View = itemView.findViewById(R.id.icon_lock)

        override fun bindView(item: MainMenuAdapterItem, payloads: List<Any>) {
            imageTextView.setImageResource(item.drawableRes)

            HighlightManager.j().m(newHighlightView, FastAdapter::class.java.simpleName, item.itemId)

            val textView = imageTextView.textView
            textView.text = StringUtils.b(item.textRes) { StringUtils.a(textView, item.textRes) }
            // Both branches set visibility because unbindView resets nothing and a holder can be
            // bound again for another item. The icon shows only when the item is locked and
            // AppCore.E().r0() is true.
            if (item.locked && AppCore.E().r0()) {
                lockIconView.visibility = View.VISIBLE
            } else {
                lockIconView.visibility = View.GONE
            }
        }

        override fun unbindView(item: MainMenuAdapterItem) = Unit
    }
}
