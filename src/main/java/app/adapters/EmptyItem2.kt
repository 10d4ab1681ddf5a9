/*
 * A FastAdapter row that inflates an empty frame and gives it a minimum height equal to `spacing`,
 * so the row works as a vertical gap between other rows.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.EmptyFrameBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class EmptyItem2(val spacing: Int = 0) : AbstractBindingItem<EmptyFrameBinding>() {
    /**
     * Every EmptyItem2 reports the same type value, whatever its spacing.
     */
    override val type get() = EmptyItem2::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        EmptyFrameBinding.inflate(inflater, parent, false)

    override fun bindView(binding: EmptyFrameBinding, payloads: List<Any>) {
        // `minimumHeight` takes pixels, so `spacing` is in pixels. The default of 0 sets no
        // minimum, and the frame keeps the height from its own layout.
        binding.root.minimumHeight = spacing
    }

}
