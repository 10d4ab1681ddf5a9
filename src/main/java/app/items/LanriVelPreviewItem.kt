/*
 * Shows the two result images for one resultIndex side by side. Glide loads each image from its
 * nullable path, using a placeholder built from the session2 bitmap of PhotoHolderManager. Tapping
 * an image reports resultIndex with 0 for the first half or 1 for the second. When the item is
 * selected, its tag decides which of the two rounded layouts is highlighted.
 */
package app.items

import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.binding.DualRoundedItemBinding
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.PhotoHolderManager

class LanriVelPreviewItem(
    private val resultIndex: Int,
    private val path1: String?,
    private val path2: String?,
    private val isDividerVisible: Boolean,
    private val onLanriVelResultItemClickListener: (resultIndex: Int, itemIndex: Int) -> Unit
) : AbstractBindingItem<DualRoundedItemBinding>() {

    override fun bindView(binding: DualRoundedItemBinding, payloads: List<Any>) {
        // A new BitmapDrawable wrapping the same session2 bitmap is created for each image on
        // every bind.
        Glide.with(binding.firstImage)
            .load(path1)
            .placeholder(BitmapDrawable(binding.root.resources, PhotoHolderManager.getInstance().session2.bitmap))
            .into(binding.firstImage)
        binding.firstImage.setOnClickListener {
            onLanriVelResultItemClickListener.invoke(resultIndex, 0)
        }

        Glide.with(binding.secondImage)
            .load(path2)
            .placeholder(BitmapDrawable(binding.root.resources, PhotoHolderManager.getInstance().session2.bitmap))
            .into(binding.secondImage)
        binding.secondImage.setOnClickListener {
            onLanriVelResultItemClickListener.invoke(resultIndex, 1)
        }

        binding.firstText.text = binding.root.resources.getString(R.string.path_number, 1)
        binding.secondText.text = binding.root.resources.getString(R.string.path_number, 2)

        binding.divider.isVisible = isDividerVisible
        // A tag that is not an Int, or is null, counts as 0. For example, a selected item with tag
        // 1 highlights only the second layout, while an unselected item highlights neither.
        val itemIndex = tag as? Int ?: 0
        binding.firstRoundedLayout.isSelected = isSelected && itemIndex == 0
        binding.secondRoundedLayout.isSelected = isSelected && itemIndex == 1
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): DualRoundedItemBinding {
        return DualRoundedItemBinding.inflate(inflater, parent, false)
    }

    /**
     * The value comes from LanriVelResultItem's class, not this one, so both item kinds report the
     * same view type. It is computed once per instance.
     */
    override val type = LanriVelResultItem::class.hashCode()
}
