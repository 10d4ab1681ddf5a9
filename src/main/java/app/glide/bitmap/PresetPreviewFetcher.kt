/*
 * Fetches a preset preview bitmap for Glide. A cached bitmap is reused if it exists and is not
 * recycled; otherwise PresetPreviewProvider generates one, which is stored in the cache and passed
 * to the callback.
 */
package app.glide.bitmap

import android.graphics.Bitmap
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import app.cache.ModelCache
import app.model.PresetUriModel
import com.ixlevia.telmelix.utils.glide.provider.PresetPreviewProvider

class PresetPreviewFetcher(
    private val provider: PresetPreviewProvider,
    modelCache: ModelCache<in PresetUriModel, Bitmap>?,
    private val model: PresetUriModel
) : DataFetcher<Bitmap> {
    private val modelCache = modelCache as ModelCache<PresetUriModel, Bitmap>?

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        try {
            var bitmap = modelCache?.get(model)
            if (bitmap == null || bitmap.isRecycled) {
                // A null preview makes the non-null assertion throw, and the catch below reports
                // that through onLoadFailed.
                bitmap = provider.generatePreview(model)!!
                modelCache?.put(model, bitmap)
            }

            callback.onDataReady(bitmap)
        } catch (e: Exception) {
            callback.onLoadFailed(e)
        }
    }

    override fun cleanup() {
    }

    override fun cancel() {
    }

    override fun getDataClass(): Class<Bitmap> {
        return Bitmap::class.java
    }

    override fun getDataSource(): DataSource {
        // LOCAL tells Glide that the bitmap was produced on the device and not fetched remotely.
        return DataSource.LOCAL
    }
}
