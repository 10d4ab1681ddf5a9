package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.LabelRowBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem

/**
 * A row showing a title text next to a view whose background is the given colour resource.
 */
class TitleItem(private val title: String, private val iconColorRes: Int) : AbstractBindingItem<LabelRowBinding>() {

    /**
     * The class hash serves as the view type.
     */
    override val type: Int = TitleItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): LabelRowBinding {
        return LabelRowBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: LabelRowBinding, payloads: List<Any>) {
        binding.labelText.text = title
        // iconColorRes is used as a background resource, so it must be a colour or drawable
        // resource id.
        binding.separator.setBackgroundResource(iconColorRes)
    }
}
