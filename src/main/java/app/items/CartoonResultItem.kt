/*
 * Shows one cartoon result as a RecyclerView row. The stable id comes from the result. On each
 * bind the holder can switch between landscape and portrait sizing, sets the thumbnail's aspect
 * ratio from the bitmap size, then fills the thumbnail. A bitmap in memory is set directly.
 * Otherwise Glide loads the saved path. The selection background follows the row view's selected
 * state, which is set outside this code.
 */
package app.items

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.visual.viewmodel.CartoonToolResult
import app.glide.bitmap.ShimmerPlaceholder
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * wrapContent turns on orientation-dependent sizing on bind. maxHeight caps the thumbnail height
 * only when it is above zero.
 */
class CartoonResultItem(val result: CartoonToolResult, val wrapContent: Boolean, val maxHeight: Int) :
    AbstractItem<CartoonResultItem.CartoonResultViewHolder>() {

    override val layoutRes: Int get() = R.layout.item_cartoon_result

    /**
     * Every result row reports the same view type, so all of them share one view holder pool.
     */
    override val type: Int
        get() = 0

    /**
     * The stable id comes from the result id.
     */
    // The identifier is derived from the result and is never reassigned
    override var identifier: Long
        get() = result.id.toLong()
        set(value) {}

    override fun getViewHolder(v: View): CartoonResultViewHolder {
        return CartoonResultViewHolder(v)
    }

    class CartoonResultViewHolder(view: View) : FastAdapter.ViewHolder<CartoonResultItem>(view) {

        private val container: ConstraintLayout = view.findViewById(R.id.container)
        private val thumbnail: ImageView = view.findViewById(R.id.thumbnail)
        private val selectionView: View = view.findViewById(R.id.selection_background)
        val overlayView: View = view.findViewById(R.id.text)

        /**
         * Disk caching is off, so a path is decoded from the file on each load. autoClone lets
         * these shared options be applied to many requests without being changed by any of them.
         */
        private val requestOptions: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(ShimmerPlaceholder.createDrawable())
            .priority(Priority.LOW)
            .autoClone()

        /**
         * The aspect ratio is applied before the image is set, so the thumbnail is already sized
         * for the incoming bitmap.
         */
        override fun bindView(item: CartoonResultItem, payloads: List<Any>) {
            if (item.wrapContent) {
                updateLayoutParams()
            }

            applyAspectRatio(item, item.result.bitmapWidth, item.result.bitmapHeight)

            // An in-memory bitmap takes precedence over the saved path. With neither, the thumbnail
            // is cleared.
            Glide.with(itemView).clear(thumbnail)
            if (item.result.bitmap != null) {
                thumbnail.setImageBitmap(item.result.bitmap)
            } else if (!item.result.resultPath.isNullOrEmpty()) {
                Glide.with(itemView)
                    .load(item.result.resultPath)
                    .apply(requestOptions)
                    .into(thumbnail)
            } else {
                thumbnail.setImageDrawable(null)
            }

            // Visibility follows itemView.isSelected at bind time. A change in selection shows up
            // only after the row is bound again.
            selectionView.visibility = if (itemView.isSelected) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        /**
         * Nothing is released on unbind. The next bind clears the thumbnail's Glide request before
         * it loads again.
         */
        override fun unbindView(item: CartoonResultItem) {
        }

        /**
         * In landscape the row wraps its width and fills the height, as in a horizontal strip. In
         * portrait it fills the width and wraps its height. Both the row and its inner container
         * get new params.
         */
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

        /**
         * The ratio is built from the bitmap size and copied onto the container's current
         * constraints. For example, 1080 and 1920 give "1080:1920", so a 300px-wide thumbnail is
         * about 533px tall. A maxHeight of 500 would then clamp it to 500.
         */
        private fun applyAspectRatio(item: CartoonResultItem, width: Int, height: Int) {
            val constraints = ConstraintSet()
            constraints.clone(container)
            constraints.setDimensionRatio(thumbnail.id, "$width:$height")
            if (item.maxHeight > 0) {
                constraints.constrainMaxHeight(thumbnail.id, item.maxHeight)
            }
            constraints.applyTo(container)
        }
    }
}
