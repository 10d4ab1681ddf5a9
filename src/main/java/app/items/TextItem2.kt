/*
 * Text-only list item whose identifier is its id, so the adapter tells items apart by id.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.RoundedImageTextBinding2
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class TextItem2(val id: Int, private val text: String) : AbstractBindingItem<RoundedImageTextBinding2>() {

    /** The ratio pickers' free ratio (-4). */
    fun isFreeRatio() = id == -4

    /**
     * The setter ignores assignments, so the identifier always equals id; for example, id 3 gives
     * identifier 3.
     */
    override var identifier: Long
        get() = id.toLong()
        set(value) {}

    /**
     * Every TextItem2 shares one view type, taken from its class.
     */
    override val type: Int
        get() = this::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        RoundedImageTextBinding2.inflate(inflater, parent, false)

    override fun bindView(binding: RoundedImageTextBinding2, payloads: List<Any>) {
        binding.textView.text = text
    }
}
