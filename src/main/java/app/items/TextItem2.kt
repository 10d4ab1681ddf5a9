package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.RoundedImageTextBinding2
import app.bindingitem.BindingItem

class TextItem2(private val id: Int, private val text: String) : BindingItem<RoundedImageTextBinding2>() {

    fun getId() = id

    override fun getIdentifier() = id.toLong()

    /**
     * The identifier always comes from the constructor id, and any value passed here is ignored.
     */
    override fun setIdentifier(value: Long) {}

    override fun getType() = this::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        RoundedImageTextBinding2.inflate(inflater, parent, false)

    override fun bindView(binding: RoundedImageTextBinding2, payloads: List<Any>) {
        binding.textView.text = text
    }
}
