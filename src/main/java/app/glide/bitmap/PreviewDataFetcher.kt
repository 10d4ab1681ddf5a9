/*
 * Supplies a MiniatureModel's bitmap to Glide. It reuses a non-recycled bitmap from the optional
 * cache; otherwise it asks the BitmapProvider, validates the result, caches it and passes it to
 * the callback. Any failure is logged and then reported through onLoadFailed.
 */
package app.glide.bitmap

import android.graphics.Bitmap
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import app.cache.ModelCache
import logging.Logger2
import app.model.MiniatureModel
import com.ixlevia.telmelix.utils.glide.provider.BitmapProvider

class PreviewDataFetcher<Model: MiniatureModel>(
    private val provider: BitmapProvider<Model>,
    modelCache: ModelCache<in Model, Bitmap>?,
    private val model: Model
) : DataFetcher<Bitmap> {
    private val modelCache = modelCache as ModelCache<Model, Bitmap>?

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        try {
            var bitmap = modelCache?.get(model)
            if (bitmap == null || bitmap.isRecycled) {
                // A null result is turned into an exception that names the model, so the catch
                // block handles it like any other failure.
                bitmap = provider.provide(model) ?: throw Exception("loadData failed $model bitmap null")
                // A recycled bitmap cannot be drawn, so it is rejected before it reaches the cache
                // or the callback.
                if (bitmap.isRecycled) {
                    throw Exception("loadData failed $model bitmap recycled")
                }
                modelCache?.put(model, bitmap)
            }

            callback.onDataReady(bitmap)
        } catch (e: Exception) {
            Logger2.logException(e)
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
        return DataSource.LOCAL
    }
}
