/*
 * Shows one uncrop result as a row whose image keeps the result's width:height ratio. Each bind
 * may first size the row to the screen orientation, then sets the ratio from the result's stored
 * dimensions before any pixels arrive. It then shows either the in-memory bitmap or loads the
 * result path with Glide. The overlay mirrors the row root's selected state.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.ShapedImageBinding
import app.glide.bitmap.ShimmerPlaceholder
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.visual.viewmodel.uncrop.UncropResult
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class UncropResultItem(
    val uncropResult: UncropResult,
    private val wrapContent: Boolean,
    private val maxHeight: Int,
) : AbstractBindingItem<ShapedImageBinding>() {

    private val requestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .placeholder(ShimmerPlaceholder.createDrawable())
        .priority(Priority.LOW)
        .autoClone()

    override val type: Int
        get() = 0

    /**
     * Copies the rounded layout's current constraints and changes only the image's ratio and
     * height cap. A 1600×900 result gives "1600:900", and a maxHeight of 0 or below leaves the
     * height uncapped.
     */
    private fun applyBitmapSize(binding: ShapedImageBinding, width: Int, height: Int) {
        ConstraintSet().run {
            clone(binding.roundedLayout)
            setDimensionRatio(binding.image.id, "$width:$height")
            if (maxHeight > 0) {
                constrainMaxHeight(binding.image.id, maxHeight)
            }
            applyTo(binding.roundedLayout)
        }
    }

    /**
     * In landscape the row and the rounded layout wrap their width and fill the height. In
     * portrait they fill the width and wrap their height, so the image ratio then sets the free
     * dimension.
     */
    private fun applyLayoutParams(binding: ShapedImageBinding) {
        if (AppCore.isLandscape()) {
            binding.root.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            binding.roundedLayout.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        } else {
            binding.root.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            binding.roundedLayout.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ShapedImageBinding =
        ShapedImageBinding.inflate(inflater, parent, false)

    override fun bindView(binding: ShapedImageBinding, payloads: List<Any>) {
        if (wrapContent) {
            applyLayoutParams(binding)
        }
        applyBitmapSize(binding, uncropResult.bitmapWidth, uncropResult.bitmapHeight)
        val bitmap = uncropResult.bitmap
        val resultPath = uncropResult.resultPath
        if (bitmap != null) {
            // Cancels any pending Glide load into this view so it cannot overwrite the bitmap set
            // next.
            Glide.with(binding.image).clear(binding.image)
            binding.image.setImageBitmap(bitmap)
        } else if (resultPath != null) {
            Glide.with(binding.image)
                .load(resultPath.path)
                .apply(requestOptions)
                .into(binding.image)
        }
        binding.overlay.isVisible = binding.root.isSelected
    }
}
