package app.solteria

import android.view.LayoutInflater
import android.view.ViewGroup
import app.R
import app.base.BindingItem
import app.binding.TextOnlyBinding
import app.items.PresetThumbnailItem

class ResourceTextItem : BindingItem<TextOnlyBinding>() {

    /**
     * Reports PresetThumbnailItem's view type, so both share one kind of row.
     */
    override val type: Int
        get() = PresetThumbnailItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        TextOnlyBinding.inflate(inflater, parent, false)

    override fun bind(binding: TextOnlyBinding, payloads: List<Any>) {
        // The string resource is resolved through the view's context, so it follows that context's
        // locale.
        binding.root.setText(R.string.loading)
    }
}
