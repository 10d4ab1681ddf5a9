package app.solteria

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.binding.TextOnlyBinding
import app.items.PresetThumbnailItem

/**
 * Reports PresetThumbnailItem's view type, so the list treats rows of both classes as one kind.
 */
class PlaceholderTextItem : AbstractBindingItem<TextOnlyBinding>() {

    override val type: Int
        get() = PresetThumbnailItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        TextOnlyBinding.inflate(inflater, parent!!, false)

    override fun bindView(binding: TextOnlyBinding, payloads: List<Any>) {
        binding.root.text = "..."
    }
}
