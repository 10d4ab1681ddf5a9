/*
 * Binds one video effect category to a list row. It shows the lock icon from the pack's state,
 * loads the preview with Glide behind a shimmer placeholder, and toggles the highlight and mark
 * views. The highlight entry is found once, but its visibility is read again on every bind.
 */
package videoeffects.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.highlight.HighlightManager2
import com.bumptech.glide.Glide
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerDrawable
import com.ixlevia.videoeffects.visual.viewmodel.VideoEffectsCategoryViewModel.VideoEffectListData
import databinding.EffectCategoryBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem

/**
 * Video Effect Category Binding item
 */
class VideoEffectCategoryAdapter(
    private val categoryData: VideoEffectListData,
) : AbstractBindingItem<EffectCategoryBinding>() {

    fun getCategoryData(): VideoEffectListData = categoryData

    /**
     * One shimmer setup is shared by every placeholder this item makes. It sweeps left to right
     * over 1300 ms, from full alpha to 0.6.
     */
    private val shimmer =
        Shimmer.AlphaHighlightBuilder()
            .setDuration(1300)
            .setBaseAlpha(1f)
            .setHighlightAlpha(0.6f)
            .setDirection(Shimmer.Direction.LEFT_TO_RIGHT)
            .setTilt(45f)
            .setAutoStart(true)
            .build()

    // Highlight entry registered for this item's pack, resolved once on creation
    private val selectedItem =
        HighlightManager2.getInstance().packageHighlights[RecyclerView.Adapter::class.java.simpleName]
            ?.firstOrNull { it.position == categoryData.pack.packId }

    /**
     * Always 0, so every item of this class shares one view type.
     */
    override val type: Int
        get() = 0

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): EffectCategoryBinding {
        return EffectCategoryBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: EffectCategoryBinding, payloads: List<Any>) {
        val pack = categoryData.pack
        binding.lock.visibility = if (pack.isLocked) View.VISIBLE else View.GONE

        // The view's tag holds the URL it last loaded. A recycled view showing another URL, or one
        // with no tag, starts a new load. Rebinding the same URL skips Glide and keeps the current
        // image.
        val isRecreated = binding.preview.tag != categoryData.previewUrl
        if (isRecreated) {
            binding.preview.tag = categoryData.previewUrl

            Glide.with(binding.preview)
                .load(categoryData.previewUrl)
                .placeholder(ShimmerDrawable().apply {
                    setShimmer(shimmer)
                })
                .into(binding.preview)
        }

        // A missing highlight entry counts as hidden.
        binding.newHighlightViewItem.isVisible = selectedItem?.isVisible == true
        // Both conditions must hold, so an unselected row never shows the mark.
        binding.markView.isVisible = needHandleCustomPreferredPack() && binding.root.isSelected
    }
}
