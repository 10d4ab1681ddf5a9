/*
 * An empty-state row inflated from TextItemBinding2, with nothing bound per item.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.TextItemBinding2
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class EmptyItem : AbstractBindingItem<TextItemBinding2>() {
    /**
     * Every EmptyItem reports the same constant identifier, so the adapter treats any two of them
     * as the same item.
     */
    override var identifier: Long
        get() = 2131361918L
        // The identifier is fixed; assignments are ignored.
        set(value) {}

    override val type: Int = EmptyItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): TextItemBinding2 {
        return TextItemBinding2.inflate(inflater, parent, false)
    }

    override fun bindView(binding: TextItemBinding2, payloads: List<Any>) {}
}
