/*
 * Start-screen button with a fixed icon, text and background resource, and a stable identifier
 * taken from its id.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.BindingItem
import app.binding.StartScreenButtonBinding

class StartScreenButtonItem(
    private val id: Int,
    private val iconRes: Int,
    private val textRes: Int,
    private val backgroundRes: Int
) : BindingItem<StartScreenButtonBinding>() {
    override val type: Int
        get() = StartScreenButtonItem::class.hashCode()

    /**
     * The identifier always returns id as a Long, and the setter discards its value.
     */
    override var identifier: Long
        get() = id.toLong()
        set(value) {}

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup): StartScreenButtonBinding {
        return StartScreenButtonBinding.inflate(inflater, parent, false)
    }

    /**
     * All three resources are applied on every bind, whatever the payloads, so a recycled button
     * is fully overwritten.
     */
    override fun bindView(binding: StartScreenButtonBinding, payloads: List<Any>) {
        binding.button.run {
            setImageResource(iconRes)
            setText(textRes)
            setBackgroundResource(backgroundRes)
        }
    }
}
