/*
 * Renders one CategoryInfo as a FastAdapter binding item showing an icon, a title, a selection
 * overlay and a highlight view. The identifier comes from the category id, and the type is the
 * class hashCode, so every instance shares one view type.
 */
package viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.highlight.HighlightManager2
import categorylist.CategoryList
import com.ixlevia.telmelix.core.AppCore
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.entries.CategoryInfo
import bindings.HighlightItemBinding
import java.util.Locale

class CategoryAdapterItem(val category: CategoryInfo) : AbstractBindingItem<HighlightItemBinding>() {
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): HighlightItemBinding {
        return HighlightItemBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: HighlightItemBinding, payloads: List<Any>) {
        binding.root.id = category.id
        binding.imageView.setImageResource(category.iconResId)
        binding.titleText.text = buildTitle(category)
        binding.selectionOverlay.isVisible = binding.root.isSelected

        // The highlight key is CategoryList's simple name plus binding.root.id, so this call must
        // run after the root id is set above.
        HighlightManager2.getInstance().bindHighlight(binding.highlightView, CategoryList::class.java.simpleName, binding.root.id)
    }

    override var identifier: Long
        get() = category.id.toLong()
        set(value) {}

    override val type: Int
        get() = CategoryAdapterItem::class.hashCode()

    companion object {
        // Upper-cased pack name unless it holds only digits, else the category name
        private fun buildTitle(category: CategoryInfo): String {
            val additionalInfo = if (category.packId != 0) {
                // !! throws NullPointerException when the pack manager has no title for a nonzero
                // packId.
                val packName = AppCore.getPackManager().getPackTitle(category.packId)!!
                // Pack title "123" is empty once its digits are stripped, so the result is null
                // and the category name is used, while "Pack 2" becomes "PACK 2".
                packName.takeIf { it.replace("\\d".toRegex(), "").isNotEmpty() }?.uppercase(Locale.ROOT)
            } else null

            // A null category name yields an empty title.
            return additionalInfo ?: category.name.orEmpty()
        }
    }
}
