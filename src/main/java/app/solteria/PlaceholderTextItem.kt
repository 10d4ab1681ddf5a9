package app.solteria

import android.view.LayoutInflater
import android.view.ViewGroup
import app.base.BindingItem
import app.binding.TextOnlyBinding
import app.items.PresetThumbnailItem

/**
 * Reports PresetThumbnailItem's view type, so the list treats rows of both classes as one kind.
 */
class PlaceholderTextItem : BindingItem<TextOnlyBinding>() {

    override val type: Int
        get() = PresetThumbnailItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        TextOnlyBinding.inflate(inflater, parent, false)

    override fun bind(binding: TextOnlyBinding, payloads: List<Any>) {
        binding.root.text = "..."
    }
}
