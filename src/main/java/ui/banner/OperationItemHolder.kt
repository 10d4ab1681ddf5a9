/*
 * Base holder for GallaTecItem rows that derives an optional title for subclasses and changes
 * padding when the row is selected.
 */
package ui.banner

import android.view.View
import android.widget.TextView
import app.adapters.BindableViewHolder
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import gallatec.GallaTecItem

open class OperationItemHolder(view: View) : BindableViewHolder<GallaTecItem>(view) {
    private var selected = false
    private val titleView = view.findViewById<TextView>(R.id.name)
    protected fun getItemTitle(item: GallaTecItem): String? {
        // There is no title when count is not positive and the banner has no corner text, no
        // usable pack title and no collection name.
        if (item.count <= 0 && (item.banner.cornerText.isNullOrEmpty() &&
                    (!item.banner.usePackTitle() || item.banner.packId == 0) && item.banner.collectionName.isNullOrEmpty())) {
            return null
        }

        // The pack title wins when enabled with a nonzero packId, then the string resource whose
        // id is count, then collectionName if cornerText is empty, else cornerText.
        val title = if (item.banner.usePackTitle() && item.banner.packId != 0) AppCore.getPackManager().getPackTitle(item.banner.packId) else
                    if (item.count > 0) itemView.resources.getString(item.count) else if (item.banner.cornerText.isNullOrEmpty()) item.banner.collectionName else item.banner.cornerText
        return title
    }
    override fun bind(item: GallaTecItem) {
        checkTitleColor(item)
    }

    // Only reads the title background color; the value is not used.
    private fun checkTitleColor(item: GallaTecItem) {
        if (item.banner.titleBackgroundColor != 0) {
            item.banner.titleBackgroundColor
        }
    }

    fun setSelectedPadding(value: Boolean) {
        selected = value
        val padding = itemView.paddingLeft
        // Selecting removes the top padding; deselecting restores it only when it is 0, sized by
        // the left padding.
        if (selected) {
            itemView.setPadding(padding, 0, padding, padding)
        } else if (itemView.paddingTop == 0) {
            itemView.setPadding(padding, padding, padding, padding)
        }
    }
}
