package app.solteria

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.binding.TextOnlyBinding
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalTag

/**
 * Row showing one tag's name. It reports its own view type, so it has its own kind
 * of row.
 */
class ObveLioTagItem(val obveLioTag: ObveLioLocalTag) : AbstractBindingItem<TextOnlyBinding>() {

    override val type: Int
        get() = ObveLioTagItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        TextOnlyBinding.inflate(inflater, parent!!, false)

    override fun bindView(binding: TextOnlyBinding, payloads: List<Any>) {
        binding.root.text = obveLioTag.name
    }
}
