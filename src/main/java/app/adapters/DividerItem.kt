/*
 * A non-selectable divider row with an empty holder. Every DividerItem equals every other, and the
 * hash is built from values that are the same for all instances, so equals and hashCode agree.
 */
package app.adapters

import android.view.View
import app.resources.IdResources
import app.resources.LayoutRes
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class DividerItem : AbstractItem<DividerItem.DividerViewHolder>() {

    override val type: Int = IdResources.dividerItemType

    override var isSelectable = false

    override val layoutRes: Int = LayoutRes.dividerLayout

    override fun getViewHolder(view: View): DividerViewHolder {
        return DividerViewHolder(view)
    }

    class DividerViewHolder(view: View) : FastAdapter.ViewHolder<DividerItem>(view) {
        /**
         * Nothing differs per item, so binding is empty.
         */
        override fun bindView(item: DividerItem, payloads: List<Any>) {}

        override fun unbindView(item: DividerItem) {}
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so a subclass instance never equals a DividerItem.
        if (DividerItem::class.java != other?.javaClass) return false

        other as DividerItem

        return true
    }

    override fun hashCode(): Int {
        // Mixes layoutRes and type using the usual 31 multiplier.
        var result = 0
        result = 31 * result + layoutRes
        result = 31 * result + type
        return result
    }
}
