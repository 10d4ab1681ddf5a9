/*
 * Miniature item that shows a preview image with two overlay images: one marks miniatures from a
 * default pack and one marks the selected state. Ids in a fixed range are shown from drawables.
 * Other previews are loaded with Glide from a brush path keyed by pack and id. The Glide request
 * on the preview is cleared when the view is unbound.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import app.binding.RoundedImageTripleBinding
import app.glide.bitmap.ShimmerPlaceholder
import app.model.PreviewModel
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.visual.scatterbrush.BitmapBrushManager

class MiniatureItem2(miniature: Miniature) : MiniatureItem<Miniature, RoundedImageTripleBinding>(miniature) {

    private fun clearImage(view: ImageView) {
        // Clearing is skipped for a destroyed context, since Glide rejects requests tied to a
        // destroyed activity.
        if (!AppCore.isContextDestroyed(view.context)) {
            Glide.with(view).clear(view)
        }
    }

    private fun loadPreview(view: ImageView) {
        val id = miniature.id
        // ids 100..124 are shown from a drawable resource
        if (id in 100 until 125) {
            view.setImageResource(BitmapBrushManager.bitmapBrushDrawableId(id))
        } else {
            // The key joins pack and id; for example, pack 3 and id 140 give 3_140, so the same id
            // in different packs gets a different key.
            val key = "${miniature.packId}_$id"
            val model = BitmapBrushManager.getInstance().getBrushPath(id)
            val previewModel = PreviewModel(key, model)
            Glide
                .with(view)
                .load(previewModel)
                .placeholder(ShimmerPlaceholder.createDrawable())
                .into(view)
        }
    }

    // view id used as the item type
    override val type: Int
        get() = R.id.miniature_item_2

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        RoundedImageTripleBinding.inflate(inflater, parent, false)

    override fun bindView(binding: RoundedImageTripleBinding, payloads: List<Any>) {
        // A non-empty payload list means a partial rebind, so the preview is kept and only the
        // overlays are refreshed.
        if (payloads.isEmpty()) {
            loadPreview(binding.firstImage)
        }
        val packId = miniature.packId
        // A pack id of 0 or below never shows the default-pack marker.
        binding.secondImage.isVisible = packId > 0 && AppCore.getPackManager<PackItem<*>, Any>().isDefaultPack(packId)
        // Reads the root view's selected state, so this marker follows whatever selection was
        // applied to the view before binding.
        binding.thirdImage.isVisible = binding.root.isSelected
    }

    override fun unbindView(binding: RoundedImageTripleBinding) {
        clearImage(binding.firstImage)
    }
}
