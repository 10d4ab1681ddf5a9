/*
 * Does the Glide fetch for ProviderBitmapLoader synchronously inside loadData: a usable cache hit
 * is returned as is, otherwise a fresh render is stored and then delivered. Cancel and cleanup do
 * nothing, so a render that has started is not interrupted.
 */
package app.glide.bitmap

import android.graphics.Bitmap
import app.cache.ModelCache
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.ixlevia.telmelix.utils.glide.provider.PooledEffectRenderer
import logging.Logger2
import app.model.SolteRiaPreviewModel

/**
 * Renders a SolteRiaPreviewModel through the provider, reading and writing modelCache
 * when one exists.
 */
class ProviderBitmapFetcher(
    private val provider: PooledEffectRenderer,
    fileCache: ModelCache<in SolteRiaPreviewModel, Bitmap>?,
    private val model: SolteRiaPreviewModel
) : DataFetcher<Bitmap> {

    private val modelCache = fileCache as? ModelCache<SolteRiaPreviewModel, Bitmap>

    override fun getDataClass(): Class<Bitmap> {
        return Bitmap::class.java
    }

    override fun cleanup() {}

    override fun cancel() {}

    override fun getDataSource(): DataSource {
        return DataSource.LOCAL
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        try {
            var bitmap = modelCache?.get(model)

            // A recycled bitmap cannot be drawn, so it counts as a miss and its cache entry is
            // overwritten by the new render.
            if (bitmap == null || bitmap.isRecycled) {
                bitmap = provider.render(model)
                modelCache?.put(model, bitmap)
            }

            callback.onDataReady(bitmap)
        } catch (e: Exception) {
            Logger2.log(e)
            callback.onLoadFailed(e)
        }
    }
}
