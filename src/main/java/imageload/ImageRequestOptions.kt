package imageload

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * Glide options for loading a downloaded image whole: its source data is kept in the disk cache,
 * so a later cache-only load of the same url finds it.
 */
object ImageRequestOptions {
    @JvmStatic
    fun create(): RequestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
}
