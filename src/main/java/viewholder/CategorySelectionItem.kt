/*
 * A FastAdapter binding item for a CategoryInfo that only shows or hides the selection overlay
 * from the root view's selected state. Its identifier comes from the category id, and its type
 * from the class hashCode.
 */
package viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.entries.CategoryInfo
import bindings.ConstraintItemBinding

class CategorySelectionItem(val category: CategoryInfo) : AbstractBindingItem<ConstraintItemBinding>() {
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ConstraintItemBinding {
        return ConstraintItemBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: ConstraintItemBinding, payloads: List<Any>) {
        binding.selectionOverlay.isVisible = binding.root.isSelected
    }

    override var identifier: Long
        get() = category.id.toLong()
        set(value) {}

    override val type: Int
        get() = CategorySelectionItem::class.hashCode()
}
