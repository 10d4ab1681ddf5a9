/*
 * Shows one decorative item in a RecyclerView, with a layout that depends on the source type: a
 * five-image grid for COMMON, a single image for PREMIUM, and a header image for AI.
 * getItemViewType maps the source type to a view type constant, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it from the shared list of drawable resource ids,
 * with each holder reading fixed positions in that list. The header holder loads headerImageUrl
 * with Glide when it is non-empty and otherwise uses a local drawable.
 */
package com.ixlevia.telmelix.visual.fragment.subscription

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.R

class SubscriptionPhotosAdapter(
    private val context: Context,
    private val photos: List<Int>,
    private val sourceType: SubscriptionSourceType,
    private val headerImageUrl: String,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * There is always exactly one item, so the position argument is never used below.
     */
    override fun getItemCount(): Int = 1

    /**
     * The when is exhaustive over the sealed interface, so adding a source type requires a new
     * branch here.
     */
    override fun getItemViewType(position: Int): Int = when (sourceType) {
        SubscriptionSourceType.AI -> TYPE_AI
        SubscriptionSourceType.COMMON -> TYPE_GRID
        SubscriptionSourceType.PREMIUM -> TYPE_PREMIUM
    }

    /**
     * The else branch is needed only because viewType is a plain Int; getItemViewType returns just
     * these three constants.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_GRID -> GridViewHolder(
                inflateItem(parent, R.layout.item_subscription_photos_6)
            )
            TYPE_PREMIUM -> PremiumViewHolder(
                inflateItem(parent, R.layout.item_subscription_photos_7)
            )
            TYPE_AI -> HeaderViewHolder(
                inflateItem(parent, R.layout.item_subscription_header)
            )
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GridViewHolder -> holder.bind(photos)
            is PremiumViewHolder -> holder.bind(photos)
            is HeaderViewHolder -> holder.bind(context, photos, headerImageUrl)
        }
    }

    private fun inflateItem(parent: ViewGroup, layout: Int): View =
        LayoutInflater.from(parent.context).inflate(layout, parent, false)

    class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val image1: ImageView = itemView.findViewById(R.id.imageView1)
        private val image2: ImageView = itemView.findViewById(R.id.imageView2)
        private val image3: ImageView = itemView.findViewById(R.id.imageView3)
        private val image4: ImageView = itemView.findViewById(R.id.imageView4)
        private val image5: ImageView = itemView.findViewById(R.id.imageView5)
        private val images = listOf(image1, image2, image3, image4, image5)

        init {
            // Each image is clipped to its view's outline once at creation, and the setting stays
            // in place when the holder is reused.
            images.forEach { it.clipToOutline = true }
        }

        fun bind(photoRes: List<Int>) {
            // Only indexes 0 to 4 are used: extra photos are ignored, and with fewer than five the
            // remaining views keep their current image.
            photoRes.take(5).forEachIndexed { index, resId ->
                images[index].setImageResource(resId)
            }
        }
    }

    class PremiumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val image: ImageView = itemView.findViewById(R.id.image_premium)

        init {
           image.clipToOutline = true
        }

        fun bind(photoRes: List<Int>) {
            // Only index 6 is used; if the list has fewer than seven entries, the image is left
            // unchanged.
            photoRes.getOrNull(6)?.let { image.setImageResource(it) }
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val image: ImageView = itemView.findViewById(R.id.image_header)

        init {
            image.clipToOutline = true
        }

        fun bind(context: Context, photoRes: List<Int>, headerImageUrl: String) {
            // When a URL is given, it takes precedence over the local drawable at index 5.
            if (headerImageUrl.isNotEmpty()) {
                Glide.with(context)
                    .load(headerImageUrl)
                    .apply(RequestOptions.s0())
                    .into(image)
            } else {
                // Index 5 is read only when there is no URL; a shorter list leaves the image
                // unchanged.
                photoRes.getOrNull(5)?.let { image.setImageResource(it) }
            }
        }
    }

    companion object {
        /**
         * These values are used only inside this adapter, to connect getItemViewType with
         * onCreateViewHolder.
         */
        private const val TYPE_GRID = 0
        private const val TYPE_PREMIUM = 1
        private const val TYPE_AI = 2
    }
}
