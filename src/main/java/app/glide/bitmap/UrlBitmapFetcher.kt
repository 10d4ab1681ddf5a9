/*
 * Fetches a Bitmap for PreviewModel from one of three sources: an ImageCache hit, an app asset
 * read through the asset loader, or a remote URL read through Glide's UrlLoader. The inner loaders
 * return InputStreams, which the nested callbacks decode and pass to the outer Glide callback.
 * Only the URL path writes its result back to the cache under model.key. Errors thrown while a
 * source is being chosen or started are logged and reported through the same callback.
 */
package app.glide.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.stream.UrlLoader
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ImageCache
import logging.Logger2
import app.model.PreviewModel
import java.io.InputStream
import java.net.URL

class UrlBitmapFetcher(
    private val urlLoader: UrlLoader,
    private val assetLoader: ModelLoader<Uri, InputStream>,
    private val modelCache: ImageCache,
    private val model: PreviewModel
) : DataFetcher<Bitmap> {
    /**
     * Only its Options are handed to the inner loaders.
     */
    private val requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)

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
            val bitmap = modelCache[model.key]

            // a cached bitmap is reused only when it is wider than the small dimension
            when {
                // The cached bitmap must also not be recycled. A cached bitmap whose width equals
                // getDimenSmall() is not reused, and the image is loaded again.
                bitmap != null && bitmap.width > AppCore.getDimenSmall() && !bitmap.isRecycled -> callback.onDataReady(bitmap)
                // URLs with the Android asset prefix go to the Uri-based loader; everything else,
                // including other file URLs, is parsed as java.net.URL.
                model.url.startsWith("file:///android_asset/") -> loadFromAsset(model, priority, callback)
                else -> loadFromUrl(model, priority, callback)
            }

        } catch (e: Exception) {
            Logger2.log(e)
            callback.onLoadFailed(e)
        }
    }

    private fun loadFromAsset(model: PreviewModel, priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        assetLoader.buildLoadData(Uri.parse(model.url), -1, -1, requestOptions.options)
            ?.fetcher?.loadData(priority, StreamCallback(callback, model))
    }

    private fun loadFromUrl(model: PreviewModel, priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        // A malformed URL makes URL() throw here, and loadData's catch logs and reports it. The
        // inner loader gets -1 for width and height.
        urlLoader.buildLoadData(URL(model.url), -1, -1, requestOptions.options)
            ?.fetcher?.loadData(priority, UrlStreamCallback(callback, this, model))
    }

    /**
     * Decodes a URL stream, stores the bitmap through the owning fetcher's ImageCache, then
     * delivers it.
     */
    class UrlStreamCallback(
        private val callback: DataFetcher.DataCallback<in Bitmap>,
        private val fetcher: UrlBitmapFetcher,
        private val model: PreviewModel
    ) : DataFetcher.DataCallback<InputStream> {

        override fun onDataReady(stream: InputStream?) {
            stream ?: return
            try {
                // use closes the stream whether decoding returns or throws.
                stream.use { input ->
                    BitmapFactory.decodeStream(input).let {
                        // decodeStream returns null when it cannot decode the bytes, and that case
                        // is turned into a failure.
                        if (it != null) {
                            fetcher.modelCache.put(model.key, it)

                            callback.onDataReady(it)
                        } else callback.onLoadFailed(IllegalStateException("Can't decode bitmap from ${model.url}"))
                    }
                }
            } catch (e: Exception) {
                callback.onLoadFailed(e)
            }
        }

        override fun onLoadFailed(e: Exception) {
            callback.onLoadFailed(e)
        }
    }

    /**
     * Decodes an asset stream the same way as UrlStreamCallback, but asset bitmaps are not written
     * to the cache.
     */
    class StreamCallback(
        private val callback: DataFetcher.DataCallback<in Bitmap>,
        private val model: PreviewModel
    ) : DataFetcher.DataCallback<InputStream> {

        override fun onDataReady(stream: InputStream?) {
            stream ?: return
            try {
                stream.use { input ->
                    BitmapFactory.decodeStream(input).let {
                        if (it != null) callback.onDataReady(it)
                        else callback.onLoadFailed(IllegalStateException("Can't decode bitmap from ${model.url}"))
                    }
                }
            } catch (e: Exception) {
                callback.onLoadFailed(e)
            }
        }

        override fun onLoadFailed(e: Exception) {
            callback.onLoadFailed(e)
        }
    }
}
