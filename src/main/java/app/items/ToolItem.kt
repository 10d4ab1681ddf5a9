package app.items

import android.view.View
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.TextWrapCache
import com.ixlevia.telmelix.visual.components.ImageTextView
import app.highlight.HighlightManager2

/**
 * Tool button with an icon, a wrapped label, a highlight marker and an optional lock.
 */
class ToolItem(
    val id: Int,
    private val textRes: Int,
    private val drawableRes: Int,
    private val locked: Boolean
) : rl.a_2<ToolItem.ToolViewHolder>() {

    override fun t(): Int = R.layout.image_text_vertical_item

    override val type: Int
        get() = R.id.item_tool

    /**
     * The stable id is the tool id, so two tools with equal ids count as the same row.
     */
    override fun c(): Long = id.toLong()

    // The identifier is derived from the id and is never reassigned
    override fun m(value: Long) {
    }

    override fun u(v: View): ToolViewHolder {
        return ToolViewHolder(v)
    }

    class ToolViewHolder(view: View) : ml.b_2.c_2<ToolItem>(view) {

        private val image: ImageTextView = view.findViewById(R.id.image)
        private val highlightView: View = view.findViewById(R.id.highlight_image)
        private val lockView: View = view.findViewById(R.id.lock_image)

        override fun d(item: ToolItem, payloads: List<Any>) {
            image.setImageResource(item.drawableRes)
            HighlightManager2.getInstance().bindHighlight(highlightView, ml.b_2::class.java.simpleName, item.id)
            val textView = image.textView
            // The wrapped label is looked up by resource id. It is computed from this view's width
            // only when no entry exists.
            textView.text = TextWrapCache.getCachedString(item.textRes) {
                TextWrapCache.wrapTextToWidth(textView, item.textRes)
            }

            // The lock shows only when the item is locked and the pack manager reports
            // availability.
            lockView.visibility = if (item.locked && AppCore.getPackManager<PackItem<*>, Any>().isAvailable) View.VISIBLE else View.GONE

            // The enabled state is copied on every bind, so a reused holder drops the previous
            // tool's state.
            image.isEnabled = item.isEnabled
            itemView.isEnabled = item.isEnabled
        }

        override fun g(item: ToolItem) {
        }
    }
}
