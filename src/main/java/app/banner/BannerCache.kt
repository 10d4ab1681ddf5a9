/*
 * Loads banner media by URL in the background and keeps the results in memory for later lookup.
 * requestResource hands a URL to a thread pool, where loadByExtension sends mp4 URLs to a Media3
 * disk-cache download and gif or other URLs to Glide. Each finished load is stored in
 * resourceCache and announced to callbacks on the main thread. inProgress marks URLs already being
 * loaded, so a repeated request starts no second load, and every path removes the mark when it
 * ends, whether it succeeded or not. Callers register a ResourceCallback, call requestResource,
 * then read the result with getResource once notified.
 */
package app.banner

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Pair
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.glide.bitmap.ShimmerPlaceholder
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.core.AppCore
import logging.Logging
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@OptIn(UnstableApi::class)
object BannerCache {

    /**
     * Copy-on-write, so callbacks can be added or removed while a dispatch is iterating over them.
     */
    private val listeners = CopyOnWriteArrayList<ResourceCallback>()
    private val appContext: Context = AppCore.getAppContext()
    @OptIn(UnstableApi::class)
    private val lazyCache = lazy(LazyThreadSafetyMode.NONE) { buildCache() }
    /**
     * Keyed by the exact URL string passed to requestResource; the Glide listeners recover the
     * same key from the model.
     */
    private val resourceCache: MutableMap<String, BannerResource> = ConcurrentHashMap()

    /**
     * Only the keys matter: a URL stays here from requestResource until its load succeeds or
     * fails.
     */
    private val inProgress: MutableMap<String, Boolean> = ConcurrentHashMap()
    /**
     * Pool size is twice the core count plus one, so 4 cores give 9 threads; a video download
     * holds its thread until the whole file is written.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(
        Runtime.getRuntime().availableProcessors() * 2 + 1
    )

    /**
     * Main-thread handler, so callbacks that touch views run on the UI thread after a background
     * load.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val imageRequestListener = BitmapListener()
    private val gifRequestListener = GifListener()

    fun addCallback(callback: ResourceCallback) {
        listeners.add(callback)
    }

    /**
     * Also drops pending main-thread dispatches, so a load finished before the clear is not
     * announced; loads still running will store their result and post again afterwards.
     */
    fun clearAll() {
        listeners.clear()
        handler.removeCallbacksAndMessages(null)
        resourceCache.clear()
        inProgress.clear()
    }

    fun getResource(url: String): BannerResource? = resourceCache[url]

    /**
     * A URL already cached is reported at once, on the caller's thread, to every registered
     * callback, not only to the one asking.
     */
    fun requestResource(url: String) {
        if (getResource(url) != null) {
            listeners.forEach {
                it.onResourceReady(url)
            }
            return
        }

        // A repeat request for a URL still loading returns with nothing; the dispatch from the
        // running load covers it.
        if (inProgress.containsKey(url)) return
        inProgress[url] = true

        executor.submit { loadByExtension(url) }
    }

    fun removeCallback(callback: ResourceCallback) {
        listeners.remove(callback)
    }

    private fun storeResource(url: String, resource: BannerResource) {
        resourceCache[url] = resource
        notifyListeners(url)
    }

    private fun notifyListeners(url: String) {
        handler.post { dispatchReady(url) }
    }

    /**
     * Checks the cache again because clearAll may have emptied it between the post and this run.
     */
    private fun dispatchReady(url: String) {
        if (getResource(url) != null) {
            listeners.forEach { it.onResourceReady(url) }
        }
    }

    /**
     * Case-insensitive suffix match on the whole URL, so "clip.MP4" goes to cacheVideo, while a
     * URL with a query string after the extension falls through to loadBitmap.
     */
    private fun loadByExtension(url: String) {
        when {
            url.endsWith("mp4", true) -> cacheVideo(url)
            url.endsWith("gif", true) -> loadGif(url)
            else -> loadBitmap(url)
        }
    }

    /**
     * Runs on an executor thread; unlike cacheVideo, this path relies on gifRequestListener to
     * clear the inProgress mark.
     */
    private fun loadGif(url: String) {
        val targetSize = getTargetSize()

        Glide.with(appContext)
            .asGif()
            .load(url)
            .apply(
                RequestOptions()
                    .k()
                    .priority(Priority.LOW)
                    .diskCacheStrategy(DiskCacheStrategy.e)
                    .override(targetSize.first, targetSize.second)
                    .d0(ShimmerPlaceholder.createDrawable())
            )
            .F0(gifRequestListener)
            .M0()
    }

    /**
     * Same request shape as loadGif, but decoded as a Bitmap and reported through
     * imageRequestListener.
     */
    private fun loadBitmap(url: String) {
        val targetSize = getTargetSize()

        Glide.with(appContext)
            .asBitmap()
            .load(url)
            .apply(
                RequestOptions()
                    .k()
                    .priority(Priority.LOW)
                    .diskCacheStrategy(DiskCacheStrategy.e)
                    .override(targetSize.first, targetSize.second)
                    .d0(ShimmerPlaceholder.createDrawable())
            )
            .F0(imageRequestListener)
            .M0()
    }

    // Downloads the whole video into the cache first, then builds a media source reading from it.
    private fun cacheVideo(url: String) {
        val videoUri = Uri.parse(url)
        val downloadRequest = g2.h_2(videoUri)
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
        // This factory has no flags; createMediaSource builds its own factory for playback.
        val cacheDataSourceFactory = createCacheFactory(httpDataSourceFactory)
        val cacheDataSource = cacheDataSourceFactory.createDataSource()

        try {
            val cacheWriter = h2.e_2(
                cacheDataSource, downloadRequest, null, null
            )
            cacheWriter.a()
            // The media source is built only after the write returns, so a failed download leaves
            // nothing stored.
            val mediaSource = createMediaSource(videoUri, httpDataSourceFactory)
            storeResource(url, VideoGallaTecResource(mediaSource))
        } catch (e: IOException) {
            Logging.error(e, "::::Error")
        } finally {
            // Runs on success and on failure, so the URL can be requested again after an error.
            inProgress.remove(url)
        }
    }

    /**
     * Each call makes a new factory over the one shared cache, so the writer and the player see
     * the same cached bytes.
     */
    private fun createCacheFactory(
        httpDataSourceFactory: DefaultHttpDataSource.Factory
    ): CacheDataSource.Factory {
        return CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(httpDataSourceFactory)
    }

    private fun createMediaSource(
        videoUri: Uri,
        httpDataSourceFactory: DefaultHttpDataSource.Factory,
    ): ProgressiveMediaSource {
        val cacheDataSourceFactory = createCacheFactory(httpDataSourceFactory)
        // With this flag, a read error from the cache sends playback to the network instead of
        // failing.
        val flags = CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR
        val flaggedFactory = cacheDataSourceFactory.setFlags(flags)

        return ProgressiveMediaSource.Factory(flaggedFactory)
            .createMediaSource(MediaItem.fromUri(videoUri))
    }

    /**
     * Reads through lazyCache, so the cache directory is opened only when the first video loads.
     */
    @OptIn(UnstableApi::class)
    private val cache: SimpleCache
        get() = lazyCache.value

    // Banner size: full screen width (half on large screens) with a fixed aspect ratio.
    private fun getTargetSize(): Pair<Int, Int> {
        val screenWidth = appContext.resources.displayMetrics.widthPixels
        val shimerWidth = if (AppCore.isLargeScreen()) {
            screenWidth / 2
        } else {
            screenWidth
        }
        // Example: a phone 1080 px wide gives 1080 x 445, and a large screen gives 540 x 222
        // because toInt truncates 222.75.
        val shimerHeight = (0.4125f * shimerWidth).toInt()
        return Pair.create(shimerWidth, shimerHeight)
    }

    @UnstableApi
    private fun buildCache(): SimpleCache {
        return CacheHolder.getCache(appContext)
    }

    /**
     * Stores the decoded Bitmap and clears the mark. A failure only clears the mark, so no
     * callback fires and a later request tries again.
     */
    private class BitmapListener : RequestListener<Bitmap> {

        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: h6.i_2<Bitmap>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // The model is the URL string given to load, so toString yields the same key that
            // requestResource used.
            val resourceUrl = model.toString()

            storeResource(resourceUrl, BitmapResource(resource))

            inProgress.remove(resourceUrl)
            // Returning false lets Glide deliver the resource to its target as usual.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: h6.i_2<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            val resourceUrl = model.toString()
            inProgress.remove(resourceUrl)

            return false
        }
    }

    /**
     * Mirrors BitmapListener for GIF loads and wraps the result in GifGallaTecResource.
     */
    private class GifListener : RequestListener<d6.c_2> {

        override fun onResourceReady(
            resource: d6.c_2,
            model: Any,
            target: h6.i_2<d6.c_2>,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            val resourceUrl = model.toString()

            storeResource(resourceUrl, GifGallaTecResource(resource))

            inProgress.remove(resourceUrl)
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: h6.i_2<d6.c_2>?,
            isFirstResource: Boolean
        ): Boolean {
            val resourceUrl = model.toString()
            inProgress.remove(resourceUrl)

            return false
        }
    }

    /**
     * Keeps one SimpleCache per process, since two instances must not open the same cache
     * directory.
     */
    @OptIn(UnstableApi::class)
    private object CacheHolder {

        private val lock = Any()

        @Volatile
        private var cache: SimpleCache? = null

        fun getCache(context: Context): SimpleCache {
            // Double-checked: the volatile read skips the lock once the cache exists, and the
            // second check inside the lock stops two threads from each creating one.
            return cache ?: synchronized(lock) {
                cache ?: SimpleCache(
                    File(context.cacheDir, "videoBannerCache"),
                    h2.j_2(),
                    f2.b_2(context)
                ).also { cache = it }
            }
        }
    }
}
