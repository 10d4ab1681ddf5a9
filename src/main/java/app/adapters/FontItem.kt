/*
 * Shows a font miniature as a row. The row has a sample text drawn in the font's typeface, the
 * formatted font id, a check mark when the item is selected, and a badge when the font comes from
 * a premium pack. The view holder looks up its views once. On each bind it casts the item's
 * miniature to `CustomFont`, so this item must only be built from `CustomFont` miniatures.
 * Multi-selection payloads flip a selection icon, and `unbindView` resets that icon before the
 * holder is reused.
 */
package app.adapters

import com.mikepenz.fastadapter.FastAdapter
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import app.resources.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.CustomFont
import com.ixlevia.telmelix.data.Miniature

class FontItem(miniature: Miniature, private val textTemplate: String) :
    AbstractMiniatureAdapterItem<FontItem.FontViewHolder>(miniature) {

    /**
     * Every `FontItem` shares one view type, so any recycled font holder can be rebound to any
     * font item.
     */
    override val type get() = FontItem::class.hashCode()
    override val layoutRes: Int get() = R.layout.item_font

    override fun getViewHolder(v: View) = FontViewHolder(v)

    class FontViewHolder(view: View) : FastAdapter.ViewHolder<FontItem>(view) {
        val sampleText: TextView = view.findViewById(R.id.title_view)
        val fontName: TextView = view.findViewById(R.id.font_name)
        val checkMark: View = view.findViewById(R.id.check_marker)
        val packBadge: View = view.findViewById(R.id.pack_badge)
        val multiSelectionIcon: View = view.findViewById(R.id.multi_selection_icon)
        // Captures the icon's visibility as it was inflated from the layout, so `unbindView` can
        // restore it after payload toggles.
        private val multiSelectionIconDefault = multiSelectionIcon.isVisible

        // A payload bind also reruns the full binding above. Toggles are relative: an even number
        // of MULTI_SELECTION_PAYLOAD entries leaves the icon as it was, and a bind with no
        // payloads does not touch it.
        override fun bindView(item: FontItem, payloads: List<Any>) {
            // Throws `ClassCastException` if the miniature is not a `CustomFont`.
            val font = item.miniature as CustomFont
            sampleText.text = item.textTemplate
            sampleText.typeface = font.typeface
            fontName.text = AppCore.getEditorCore().formatFontId(font)

            checkMark.isVisible = item.isSelected

            val packId = (item.miniature as CustomFont).packId
            // A `packId` of 0 means no pack. In that case the pack manager is never queried and
            // the badge stays hidden.
            packBadge.isVisible = packId != 0 && AppCore.getPackManager<PackItem<Any>, Any>().isPremiumPack(packId)

            // Each multi-selection payload toggles the selection icon
            payloads.forEach { p -> if (p == "MULTI_SELECTION_PAYLOAD") multiSelectionIcon.isVisible = !multiSelectionIcon.isVisible }
        }

        override fun unbindView(item: FontItem) {
            multiSelectionIcon.isVisible = multiSelectionIconDefault
        }
    }
}
