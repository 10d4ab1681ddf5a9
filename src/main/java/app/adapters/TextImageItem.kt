/*
 * Shows a cell with a drawable and a caption that is wrapped to fit the view. It also binds a
 * highlight overlay and shows a lock icon on locked items for users without premium. The wrapped
 * caption is cached per text resource, so the wrapping is done only the first time. All items
 * share one view type, and their identity is the constructor `id`. Nothing is reset on unbind,
 * because `bindView` sets every view each time.
 */
package app.adapters

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import android.view.View
import androidx.core.view.isVisible
import app.highlight.HighlightManager2
import app.resources.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.TextWrapCache
import com.ixlevia.telmelix.visual.components.ImageTextView

class TextImageItem(
    val id: Int,
    private val textRes: Int,
    private val drawableRes: Int,
    private val isLocked: Boolean = false,
) : AbstractItem<TextImageItem.TextImageViewHolder>() {

    /**
     * The view type is a fixed resource id rather than a class hash. It is the same for every
     * `TextImageItem`.
     */
    override val type get() = R.id.text_image_view
    override val layoutRes: Int get() = R.layout.item_text_image

    /**
     * Writes are ignored, so FastAdapter always identifies the item by `id`.
     */
    override var identifier: Long
        get() = id.toLong()
        set(value) {}

    override fun getViewHolder(v: View) = TextImageViewHolder(v)

    class TextImageViewHolder(view: View) : FastAdapter.ViewHolder<TextImageItem>(view) {
        val imageTextView = view.findViewById<ImageTextView>(R.id.image)
        val overlay: View = view.findViewById(R.id.highlighted_view)
        val lockIcon: View = view.findViewById(R.id.lock)

        override fun bindView(item: TextImageItem, payloads: List<Any>) {
            imageTextView.setImageResource(item.drawableRes)
            // The highlight is keyed by FastAdapter's simple class name and this item's id.
            HighlightManager2.getInstance().bindHighlight(overlay, FastAdapter::class.java.simpleName, item.id)
            // Inside `run`, `this` is the caption's `TextView`. On a cache miss it is handed to
            // `wrapTextToWidth`, which wraps `textRes` to that view.
            imageTextView.textView.run {
                // The wrapped text is computed only when it is not cached yet
                text = TextWrapCache.getCachedString(item.textRes) {
                    TextWrapCache.wrapTextToWidth(this, item.textRes)
                }
            }
            // Both conditions are checked on every bind. So a locked item's lock icon hides on the
            // next bind once the pack manager no longer reports the user as not premium.
            lockIcon.isVisible = item.isLocked && AppCore.getPackManager<PackItem<Any>, Any>().isNotPremium()
        }

        override fun unbindView(item: TextImageItem) {}
    }
}
