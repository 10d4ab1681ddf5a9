/*
 * A FastAdapter list item that inflates PromptItemBinding and shows its prompt string in the text
 * view on each bind.
 */
package app.text2image.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.layout.binding.PromptItemBinding

class PromptItem(val prompt: String) : AbstractBindingItem<PromptItemBinding>() {

    /**
     * FastAdapter uses this value as the RecyclerView view type for the item.
     */
    override val type: Int
        get() = 0

    override fun bindView(binding: PromptItemBinding, payloads: List<Any>) {
        binding.text.text = prompt
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): PromptItemBinding {
        return PromptItemBinding.inflate(inflater, parent, false)
    }
}
