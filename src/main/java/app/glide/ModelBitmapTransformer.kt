/*
 * Produces a bitmap for a model by reading the cached thumbnail's pixels, applying AlgorithmCore's
 * effect keyed by the model's id, and building a new ARGB_8888 bitmap of the same size. A single
 * shared instance is exposed through getInstance.
 */
package app.glide

import android.graphics.Bitmap
import app.glide.bitmap.ThumbnailCache
import app.glide.model.MaskCookieCloneable
import collections.AlgorithmCore
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.glide.provider.BitmapProvider

class ModelBitmapTransformer : BitmapProvider<MaskCookieCloneable> {
    /**
     * This two-element buffer is created once and passed to every effect call, so it is reused
     * across calls.
     */
    private val offset = FloatArray(2)

    override fun provide(model: MaskCookieCloneable): Bitmap? {
        // Returns null when no thumbnail is cached.
        val src = ThumbnailCache.getThumbnail() ?: return null
        val id = model.getId()

        val w: Int = src.getWidth()
        val h: Int = src.getHeight()
        val pixels = BitmapUtils.getPixelArray(src)
        AlgorithmCore.applyEffect(pixels, w, h, id, offset)
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    companion object {
        private val DEFAULT_INSTANCE = ModelBitmapTransformer()

        @JvmStatic
        fun getInstance(): ModelBitmapTransformer {
            return DEFAULT_INSTANCE
        }
    }
}
