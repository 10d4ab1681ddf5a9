/*
 * Wraps a ConfigTabContentInstrumentListWithBanners as a list row whose root view does the
 * rendering: each bind hands the content to the root's setup and then gives the root this item's
 * click listener.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentListWithBanners
import app.binding.InstrumentListBinding
import app.instrument.InstrumentListener
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class InstrumentListItem(
    private val content: ConfigTabContentInstrumentListWithBanners,
    private val onInstrumentWithBannerClickListener: InstrumentListener,
) : AbstractBindingItem<InstrumentListBinding>() {

    override val type: Int
        get() = InstrumentListItem::class.hashCode()

    override fun bindView(binding: InstrumentListBinding, payloads: List<Any>) {
        binding.root.setup(content)
        // Assigned on every bind, so a recycled root view always reports clicks to the listener of
        // the item currently bound.
        binding.root.onInstrumentWithBannerClickListener = onInstrumentWithBannerClickListener
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): InstrumentListBinding {
        return InstrumentListBinding.inflate(inflater, parent, false)
    }

}
