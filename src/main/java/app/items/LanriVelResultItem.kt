/*
 * Card version of the two-image result row for one resultIndex. Both paths are loaded with Glide
 * over a placeholder made from PhotoHolderManager's session2 bitmap. Image taps report resultIndex
 * with item index 0 or 1. When the item is selected, its tag selects which card is highlighted.
 * createBinding shows the session bitmap in both images right after inflation, before any bind
 * runs.
 */
package app.items

import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.binding.RoundedCardItemBinding2 as RoundedCardItemBinding
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.PhotoHolderManager

class LanriVelResultItem(
    private val resultIndex: Int,
    private val path1: String?,
    private val path2: String?,
    private val isDividerVisible: Boolean,
    private val onLanriVelResultItemClickListener: (resultIndex: Int, itemIndex: Int) -> Unit
) : AbstractBindingItem<RoundedCardItemBinding>() {

    /**
     * Every bind starts a new Glide load and sets new click listeners on both images, replacing
     * whatever a recycled view held.
     */
    override fun bindView(binding: RoundedCardItemBinding, payloads: List<Any>) {
        Glide.with(binding.imageFirst)
            .load(path1)
            .placeholder(BitmapDrawable(binding.root.resources, PhotoHolderManager.getInstance().session2.bitmap))
            .into(binding.imageFirst)
        binding.imageFirst.setOnClickListener {
            onLanriVelResultItemClickListener.invoke(resultIndex, 0)
        }

        Glide.with(binding.imageSecond)
            .load(path2)
            .placeholder(BitmapDrawable(binding.root.resources, PhotoHolderManager.getInstance().session2.bitmap))
            .into(binding.imageSecond)
        binding.imageSecond.setOnClickListener {
            onLanriVelResultItemClickListener.invoke(resultIndex, 1)
        }

        binding.textFirst.text = binding.root.resources.getString(R.string.path_number, 1)
        binding.textSecond.text = binding.root.resources.getString(R.string.path_number, 2)

        binding.divider.isVisible = isDividerVisible
        // A tag that is not an Int counts as 0. For example, a selected item with tag 1 marks only
        // cardSecond as selected, while an unselected item clears both cards.
        val itemIndex = tag as? Int ?: 0
        binding.cardFirst.isSelected = isSelected && itemIndex == 0
        binding.cardSecond.isSelected = isSelected && itemIndex == 1
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RoundedCardItemBinding {
        val binding = RoundedCardItemBinding.inflate(inflater, parent, false)
        // A freshly inflated card already shows the session2 bitmap in both image views before
        // Glide delivers its placeholder or result.
        binding.imageFirst.setImageBitmap(PhotoHolderManager.getInstance().session2.bitmap)
        binding.imageSecond.setImageBitmap(PhotoHolderManager.getInstance().session2.bitmap)
        return binding
    }

    /**
     * Derived from this class's hash, so it matches the type reported by LanriVelPreviewItem.
     */
    override val type: Int
        get() = LanriVelResultItem::class.hashCode()
}
