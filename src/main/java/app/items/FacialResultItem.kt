/*
 * Shows one facial recognition result as a list row whose image keeps the result's aspect ratio.
 * The holder binds a result in one of three ways: an in-memory bitmap is set directly, a stored
 * path is loaded through Glide, or with neither the image is cleared. In the first two cases
 * applySize rewrites the container's constraints so the image takes the bitmap's width:height
 * ratio, capped by the item's maxHeight. The selection overlay follows the row view's own selected
 * state on every bind.
 */
package app.items

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import app.glide.bitmap.ShimmerPlaceholder
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.viewmodel.facial_expresiions.FacialRecognitionResult
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import timber.log.Timber

class FacialResultItem(
    val result: FacialRecognitionResult,
    val maxHeight: Int,
) : AbstractItem<FacialResultItem.FacialResultHolder>() {

    override val type: Int
        get() = 0

    override val layoutRes: Int get() = R.layout.item_result_simple

    /**
     * The result's id is the stable identifier, and assigned values are discarded, so the adapter
     * cannot change it.
     */
    override var identifier: Long
        get() = result.id
        set(value) {}

    override fun getViewHolder(v: View): FacialResultHolder {
        return FacialResultHolder(v)
    }

    class FacialResultHolder(view: View) : FastAdapter.ViewHolder<FacialResultItem>(view) {

        private val imageView: ImageView = view.findViewById(R.id.image)
        private val imageContainer: ConstraintLayout = view.findViewById(R.id.layout)
        private val selectionOverlay: View = view.findViewById(R.id.overlay)

        /**
         * Results skip Glide's disk cache and load at low priority, with a shimmer drawable shown
         * until the bitmap arrives.
         */
        private val requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(ShimmerPlaceholder.createDrawable())
            .priority(Priority.LOW)
            .autoClone()


        /**
         * Starts from a copy of the container's current constraints, so only the image's ratio and
         * height cap change. A 1080×1350 bitmap gives the ratio "1080:1350". With a maxHeight of
         * 600 the image is at most 600 px tall, while a maxHeight of 0 or less leaves the height
         * uncapped.
         */
        private fun applySize(item: FacialResultItem, width: Int, height: Int) {
            val set = ConstraintSet()
            set.clone(imageContainer)
            set.setDimensionRatio(imageView.id, "$width:$height")
            if (item.maxHeight > 0) {
                set.constrainMaxHeight(imageView.id, item.maxHeight)
            }
            set.applyTo(imageContainer)
        }

        override fun bindView(item: FacialResultItem, payloads: List<Any>) {
            val directBitmap = item.result.bitmap
            if (directBitmap != null) {
                // Cancels any Glide load still aimed at this view, so a path load started for an
                // earlier binding cannot replace the bitmap set below.
                Glide.with(itemView).clear(imageView)
                applySize(item, directBitmap.width, directBitmap.height)
                imageView.setImageBitmap(directBitmap)
            } else if (!item.result.resultPath.isNullOrEmpty()) {
                Glide.with(itemView)
                    .asBitmap()
                    .load(item.result.resultPath)
                    .apply(requestOptions)
                    .listener(object : RequestListener<Bitmap> {
                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // The ratio is only known once the decoded bitmap arrives. Returning
                            // false lets Glide go on to put the bitmap into the view.
                            if (resource != null) {
                                applySize(item, resource.width, resource.height)
                            }
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            Timber.tag("facial_expressions_result_item").e(e)
                            return false
                        }
                    })
                    .into(imageView)
            } else {
                Glide.with(itemView).clear(imageView)
                imageView.setImageDrawable(null)
            }

            selectionOverlay.isVisible = itemView.isSelected
        }

        override fun unbindView(item: FacialResultItem) {
        }
    }
}
