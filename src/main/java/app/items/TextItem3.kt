package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.BindingItem
import app.binding.IconTextBinding

/**
 * A [BindingItem] that displays a text message using a [IconTextBinding] view.
 *
 * @constructor Creates a new [TextItem3] with the given [text] to be displayed.
 *
 * @param text The text to be displayed by this item.
 */
class TextItem3(private val text: String) : BindingItem<IconTextBinding>() {
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup): IconTextBinding =
        IconTextBinding.inflate(inflater, parent, false)

    /**
     * The text is set on every bind, payload or not, so a reused view always shows this item's
     * text.
     */
    override fun bindView(binding: IconTextBinding, payloads: List<Any>) {
        binding.textView.text = text
    }

    /**
     * All TextItem3 instances share one view type.
     */
    override val type: Int
        get() = TextItem3::class.hashCode()
}
