/*
 * List item that fills an instruments grid from configured tab content and routes instrument
 * selections to the given listener. The grid's setup receives the whole content object, and the
 * listener is set on each bind, so a recycled grid is wired to this item's listener.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.InstrumentsGridBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.ixlevia.telmelix.main.InstrumentSelectionListener
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentsGrid

class InstrumentsGridItem(
    private val content: ConfigTabContentInstrumentsGrid,
    private val onInstrumentSelected: InstrumentSelectionListener,
) : AbstractBindingItem<InstrumentsGridBinding>() {

    /**
     * Every InstrumentsGridItem shares one view type, taken from its class.
     */
    override val type: Int
        get() = this::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        InstrumentsGridBinding.inflate(inflater, parent, false)

    override fun bindView(binding: InstrumentsGridBinding, payloads: List<Any>) {
        binding.root.setup(content)
        binding.root.setOnInstrumentSelectedListener(onInstrumentSelected)
    }
}
