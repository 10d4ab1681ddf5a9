/*
 * Row that shows the app's loading string resource. It carries no data, and its view type comes
 * from its own class, kept apart from the other text rows.
 */
package app.solteria

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixlevia.telmelix.R
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.binding.TextOnlyBinding

class ResourceTextItem : AbstractBindingItem<TextOnlyBinding>() {

    override val type: Int
        get() = ResourceTextItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        TextOnlyBinding.inflate(inflater, parent!!, false)

    override fun bindView(binding: TextOnlyBinding, payloads: List<Any>) {
        // The text is taken from resources, so it follows the device language.
        binding.root.setText(R.string.loading)
    }
}
