package app.solteria

import android.view.LayoutInflater
import android.view.ViewGroup
import app.base.BindingItem
import app.binding.TextOnlyBinding
import app.items.PresetThumbnailItem
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalTag

/**
 * Row showing one tag's name. It reports PresetThumbnailItem's view type, so it shares that kind
 * of row.
 */
class ObveLioTagItem(val obveLioTag: ObveLioLocalTag) : BindingItem<TextOnlyBinding>() {

    override val type: Int
        get() = PresetThumbnailItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        TextOnlyBinding.inflate(inflater, parent, false)

    override fun bind(binding: TextOnlyBinding, payloads: List<Any>) {
        binding.root.text = obveLioTag.name
    }
}
