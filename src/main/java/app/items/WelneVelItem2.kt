/*
 * Shows one result image in a constraint layout whose aspect ratio comes from the result's bitmap
 * size. It can also cap the image's height, and if wrapContent is set it picks the layout params
 * by orientation. On each bind, any earlier Glide request is cleared and the image is taken from
 * an in-memory bitmap, a file path, or left empty. A selection marker follows the item view's
 * selected state.
 */
package app.items

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.glide.bitmap.ShimmerPlaceholder
import com.mikepenz.fastadapter.FastAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.visual.viewmodel.WelneVelResult
import com.mikepenz.fastadapter.items.AbstractItem

class WelneVelItem2(val result: WelneVelResult, private val wrapContent: Boolean, val maxHeight: Int) : AbstractItem<WelneVelItem2.WelneVelViewHolder>() {
    override val type: Int
        get() = 0
    override val layoutRes: Int
        get() = R.layout.list_item_welnevel

    /**
     * The identifier always comes from result.id. Values written by the adapter are ignored, so
     * the id stays tied to the result.
     */
    override var identifier: Long
        get() = result.id
        set(value) {}

    override fun getViewHolder(v: View): WelneVelViewHolder = WelneVelViewHolder(v)

    class WelneVelViewHolder(view: View) : FastAdapter.ViewHolder<WelneVelItem2>(view) {
        private val container: ConstraintLayout = view.findViewById(R.id.container)
        private val imageView: ImageView = view.findViewById(R.id.image_view)
        private val selectionView: View = view.findViewById(R.id.selection_view)
        val overlayView: View = view.findViewById(R.id.overlay_view)
        // No disk cache, low priority and a shimmer placeholder; autoClone makes later changes to
        // these shared options produce a copy, so this instance is not altered.
        private val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(ShimmerPlaceholder.createDrawable())
            .priority(Priority.LOW)
            .autoClone()

        // Sets the image's ratio from the bitmap size; 1080x1920 gives "1080:1920". A positive
        // maxHeight also fixes the image height to that many pixels. A value of 0 or less leaves
        // only the ratio.
        private fun applySize(item: WelneVelItem2, width: Int, height: Int) {
            ConstraintSet().apply {
                clone(container)
                setDimensionRatio(imageView.id, "$width:$height")
                if (item.maxHeight > 0) {
                    constrainHeight(imageView.id, item.maxHeight)
                }
                applyTo(container)
            }
        }

        // In landscape, the item and container wrap their width and fill their height. In portrait
        // they fill their width and wrap their height. Both levels are replaced together so the
        // container's params match the item's.
        private fun updateLayoutParams() {
            if (AppCore.isLandscape()) {
                itemView.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                container.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            } else {
                itemView.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                container.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }

        override fun bindView(item: WelneVelItem2, payloads: List<Any>) {
            // Layout params are replaced only for wrap-content items; other items keep the params
            // from their layout.
            if (item.isWrapContent) {
                updateLayoutParams()
            }
            applySize(item, item.result.bitmapWidth, item.result.bitmapHeight)
            // An in-memory bitmap takes precedence over the path. With neither, the image view is
            // cleared.
            Glide.with(itemView).clear(imageView)
            if (item.result.bitmap != null) {
                imageView.setImageBitmap(item.result.bitmap)
            } else {
                val resultPath = item.result.resultPath
                if (!resultPath.isNullOrEmpty()) {
                    Glide.with(itemView)
                        .load(item.result.resultPath)
                        .apply(requestOptions)
                        .into(imageView)
                } else {
                    imageView.setImageDrawable(null)
                }
            }

            // The marker follows the item view's selected state on every bind.
            selectionView.visibility = if (itemView.isSelected) View.VISIBLE else View.GONE
        }

        override fun unbindView(item: WelneVelItem2) {
        }
    }

    val isWrapContent: Boolean
        get() = wrapContent
}
