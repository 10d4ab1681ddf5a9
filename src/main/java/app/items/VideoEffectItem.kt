/*
 * Shows one applied video effect from an OperationsManager.Pair as a row. The row has a translated
 * operation name, a still image loaded from the pair's file path, a video layer driven by the
 * operation's segmentation cookie, and two action views attached to the billing helper. Each bind
 * rebuilds all of these, so a recycled holder shows only the current pair.
 */
package app.items

import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ironsource.sdk.mediation.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.cookie.VideoEffectSegmentationCookie
import com.ixlevia.telmelix.utils.OperationNameTranslator
import com.ixlevia.telmelix.utils.OperationsManager
import com.ixlevia.telmelix.visual.components.PhotoViewWithVideoLayer
import app.glide.bitmap.ShimmerPlaceholder
import app.resources2.b_2
import com.mikepenz.fastadapter.items.AbstractItem

class VideoEffectItem(private val operationPair: OperationsManager.Pair) : AbstractItem<VideoEffectItem.VideoEffectViewHolder>() {
    override val type: Int
        get() = VideoEffectItem::class.hashCode()

    override val layoutRes: Int get() {
        return R.layout.layout_video_effect_item
    }

    override fun getViewHolder(v: View): VideoEffectViewHolder {
        return VideoEffectViewHolder(v)
    }

    class VideoEffectViewHolder(view: View) : b_2.c_2<VideoEffectItem>(view) {
        private val photoLayer: PhotoViewWithVideoLayer = view.findViewById(R.id.video_layer)
        private val descriptionView: TextView = view.findViewById(R.id.description)
        private val firstActionView: View = view.findViewById(R.id.first_action)
        private val secondActionView: View = view.findViewById(R.id.icon_2)
        /**
         * Read once per holder from the mini_preview_size dimension and passed to a0 on every
         * image load.
         */
        private val thumbnailSize = itemView.resources.getDimensionPixelSize(R.dimen.mini_preview_size)
        private val glideOptions = RequestOptions()
            .placeholder(ShimmerPlaceholder.createDrawable())
            .diskCacheStrategy(DiskCacheStrategy.NONE)

        override fun bindView(item: VideoEffectItem, payloads: List<Any>) {
            val operationPair = item.operationPair
            // Newlines in the translated name are removed, so a name split over two lines shows as
            // one.
            descriptionView.text = OperationNameTranslator
                .translatedName(itemView.resources, operationPair.operation.type())
                .replace("\n", "")

            val photoView = photoLayer.photoView
            Glide.with(photoView)
                .load(operationPair.filePath)
                .apply(glideOptions.clone().a0(thumbnailSize))
                .into(photoView)

            // This cast is unchecked: if the operation's cookie is not a
            // VideoEffectSegmentationCookie, a ClassCastException is thrown here.
            val cookie: VideoEffectSegmentationCookie = operationPair.operation.cookie() as VideoEffectSegmentationCookie

            // The previous item's video view is removed before the new effect is set, so a reused
            // holder does not keep the old video layer.
            photoLayer.removeVideoView()
            // the second argument keeps its default value
            photoLayer.setVideoEffect(cookie.videoEffectCookie, startPlayback = true)

            AppCore.getBillingHelper().attach(firstActionView, R.id.action_1)
            AppCore.getBillingHelper().attach(secondActionView, R.id.action_2)
        }

        override fun unbindView(item: VideoEffectItem) {}

        /**
         * Builds a new two-element list on each read, with the first action view before the
         * second.
         */
        val clickableViews: List<View>
            get() = listOf(firstActionView, secondActionView)
    }
}
