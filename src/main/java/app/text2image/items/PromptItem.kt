package app.text2image.items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.adapter.BindingItem
import app.layout.binding.PromptItemBinding

/**
 * Shows the prompt unchanged; inflation does not attach to the parent, leaving that to
 * RecyclerView.
 */
class PromptItem(val prompt: String) : BindingItem<PromptItemBinding>() {

    override fun getType() = 0

    override fun bind(binding: PromptItemBinding, payloads: List<Any?>) {
        binding.text.text = prompt
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PromptItemBinding {
        return PromptItemBinding.inflate(inflater, parent, false)
    }
}
