/*
 * Glide view target that pairs a fetched overlay with a base bitmap. On success the base is
 * resized to the overlay's size and both go to OverlayImageView; on failure the view is cleared
 * and shows the error drawable.
 */
package app.glide.bitmap

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.ixlevia.telmelix.visual.components.OverlayImageView
import app.bitmaps.scaleToCover
import app.bitmaps.scaleToMaxSide
import kotlin.math.abs
import kotlin.math.max

class OverlayImageTarget(view: OverlayImageView, private val originalBitmap: Bitmap?) : CustomViewTarget<OverlayImageView, Drawable>(view) {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        view.clear()
        view.background = errorDrawable
    }

    override fun onResourceCleared(placeholder: Drawable?) {
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // skip if the bitmap is null
        originalBitmap ?: return

        if (resource !is BitmapDrawable) throw IllegalArgumentException("Something went wrong here")

        // Drops any error drawable left behind by an earlier failed load.
        view.background = null

        val overlayBitmap = resource.bitmap

        // Aspect ratios within 0.01 count as equal. A 1000x500 base with a 400x200 overlay (both
        // 2.0) is only scaled to max side 400. With a 400x400 overlay the base becomes 400x200 and
        // then goes through scaleToCover(400, 400).
        if (abs(originalBitmap.width.toFloat() / originalBitmap.height - overlayBitmap.width.toFloat() / overlayBitmap.height) < 0.01) {
            // same aspect ratio: no crop needed
            view.updateImage(originalBitmap.scaleToMaxSide(max(overlayBitmap.width, overlayBitmap.height), true))
        } else {
            view.updateImage(originalBitmap.scaleToMaxSide(max(overlayBitmap.width, overlayBitmap.height), true)
                .scaleToCover(overlayBitmap.width, overlayBitmap.height))
        }

        view.updateOverlay(overlayBitmap)
    }
}
