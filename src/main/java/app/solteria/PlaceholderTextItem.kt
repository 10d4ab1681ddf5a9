/*
 * Row that shows a fixed "..." text, likely while real content is not yet ready. It carries no
 * data, so every instance binds the same way.
 */
package app.solteria

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.binding.TextOnlyBinding

class PlaceholderTextItem : AbstractBindingItem<TextOnlyBinding>() {

    /**
     * The type is taken from this class, so these rows share one view type and are never recycled
     * into other text rows.
     */
    override val type: Int
        get() = PlaceholderTextItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        TextOnlyBinding.inflate(inflater, parent!!, false)

    override fun bindView(binding: TextOnlyBinding, payloads: List<Any>) {
        binding.root.text = "..."
    }
}
