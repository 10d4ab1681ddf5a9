/*
 * Shows one editing tool as an icon with a wrapped label. It can also show a highlight badge and a
 * lock. The stable id is the tool id. On bind, the holder sets the icon and lets HighlightManager2
 * manage the highlight view for this tool. It takes the wrapped label from TextWrapCache, shows
 * the lock only for locked tools when the user is not premium, and mirrors the item's enabled flag
 * onto the views.
 */
package app.items

import android.view.View
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.TextWrapCache
import com.ixlevia.telmelix.visual.components.ImageTextView
import app.highlight.HighlightManager2
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class ToolItem(
    val id: Int,
    private val textRes: Int,
    private val drawableRes: Int,
    private val locked: Boolean
) : AbstractItem<ToolItem.ToolViewHolder>() {

    override val layoutRes: Int get() = R.layout.image_text_vertical_item

    override val type: Int
        get() = R.id.item_tool

    /**
     * The stable id is the tool id, so two tools with equal ids count as the same row.
     */
    // The identifier is derived from the id and is never reassigned
    override var identifier: Long
        get() = id.toLong()
        set(value) {}

    override fun getViewHolder(v: View): ToolViewHolder {
        return ToolViewHolder(v)
    }

    class ToolViewHolder(view: View) : FastAdapter.ViewHolder<ToolItem>(view) {

        private val image: ImageTextView = view.findViewById(R.id.image)
        private val highlightView: View = view.findViewById(R.id.highlight_image)
        private val lockView: View = view.findViewById(R.id.lock_image)

        override fun bindView(item: ToolItem, payloads: List<Any>) {
            image.setImageResource(item.drawableRes)
            // The highlight is keyed by FastAdapter's simple class name plus the tool id, so tools
            // with the same id share the same highlight state.
            HighlightManager2.getInstance().bindHighlight(highlightView, FastAdapter::class.java.simpleName, item.id)
            val textView = image.textView
            // The wrapped label is cached per string resource. Wrapping to the view's width runs
            // only when the resource has no cached entry, and later binds reuse that result even
            // if the width differs.
            textView.text = TextWrapCache.getCachedString(item.textRes) {
                TextWrapCache.wrapTextToWidth(textView, item.textRes)
            }

            // The lock shows only when both conditions hold. A locked tool is shown unlocked to
            // premium users, and an unlocked tool never shows the lock.
            lockView.visibility = if (item.locked && AppCore.getPackManager<PackItem<*>, Any>().isNotPremium) View.VISIBLE else View.GONE

            // Both the image and the row take the item's enabled state, so a disabled tool looks
            // disabled and its row is disabled too.
            image.isEnabled = item.isEnabled
            itemView.isEnabled = item.isEnabled
        }

        /**
         * Nothing needs releasing. Every field is set again on the next bind.
         */
        override fun unbindView(item: ToolItem) {
        }
    }
}
