/*
 * List item that shows a titled grid of instrument names in two columns and passes the grid a
 * listener for instrument selections.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.InstrumentsGridBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.ixlevia.telmelix.main.InstrumentSelectionListener

class InstrumentListItem2(
    private val title: String?,
    private val instruments: List<String>,
    private val onInstrumentSelected: InstrumentSelectionListener,
) : AbstractBindingItem<InstrumentsGridBinding>() {

    /**
     * Every InstrumentListItem2 shares one view type, taken from its class.
     */
    override val type: Int
        get() = this::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        InstrumentsGridBinding.inflate(inflater, parent, false)

    override fun bindView(binding: InstrumentsGridBinding, payloads: List<Any>) {
        // The span count is fixed at 2, and the grid receives the title and names again on every
        // bind.
        binding.root.setupGridWithSpan(title, instruments, 2)
        binding.root.setOnInstrumentSelectedListener(onInstrumentSelected)
    }
}
