/*
 * Wraps a single ConfigTabContentInstrumentWithBanner as a list row. The inflated root view
 * renders it through setup, and on each bind the item only forwards the content and its click
 * listener.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentWithBanner
import app.binding.InstrumentWithBannerBinding
import app.instrument.InstrumentListener
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class InstrumentWithBannerItem(
    private val content: ConfigTabContentInstrumentWithBanner,
    private val onInstrumentWithBannerClickListener: InstrumentListener,
) : AbstractBindingItem<InstrumentWithBannerBinding>() {

    override val type: Int
        get() = InstrumentWithBannerItem::class.hashCode()

    override fun bindView(binding: InstrumentWithBannerBinding, payloads: List<Any>) {
        binding.root.setup(content)
        // Set after setup on every bind, so a reused root view never keeps the listener of an item
        // bound before.
        binding.root.onInstrumentWithBannerClickListener = onInstrumentWithBannerClickListener
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): InstrumentWithBannerBinding {
        return InstrumentWithBannerBinding.inflate(inflater, parent, false)
    }

}
