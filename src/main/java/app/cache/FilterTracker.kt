/*
 * Process-wide BitmapCache whose disk level is opened lazily in the "custom_text_masks_thumbs"
 * cache directory. put stores a bitmap in memory always, and on disk only when MaskRepository
 * marks the model's hashCode as a custom id. clearForClass ignores its argument and empties the
 * whole memory cache.
 */
package app.cache

import android.graphics.Bitmap
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.DiskLruCache
import com.ixlevia.telmelix.utils.MaskRepository
import java.io.File

class FilterTracker private constructor(diskCacheProvider: () -> DiskLruCache?): BitmapCache(diskCacheProvider) {

    override fun clearForClass(modelClass: Class<out Any>?) {
        memoryCache.evictAll()
        pendingBitmaps.clear()
    }

    override fun put(model: Any, value: Bitmap) {
        memoryCache.put(model, value)
        if (MaskRepository.isCustomMaskId(model.hashCode())) {
            // Writes through diskCacheOf directly, which returns the same lazily opened cache as
            // the provider.
            diskCacheOf()?.put(model.hashCode().toString(), value)
        }
    }

    companion object {

        @Volatile private var INSTANCE: FilterTracker? = null

        private val thumbsDirLazy = lazy {
            DiskLruCache.getCacheFile(AppCore.getAppContext(), "custom_text_masks_thumbs", true)
        }

        private val diskCacheLazy = lazy {
            // The disk cache is opened only on first use, with a limit of 10 * 1024 * 1024 =
            // 10,485,760.
            DiskLruCache.open(AppCore.getAppContext(), thumbsDirOf(), 10L * 1024 * 1024, true)
        }

        private fun thumbsDirOf(): File = thumbsDirLazy.value

        private fun diskCacheOf(): DiskLruCache? = diskCacheLazy.value


        @JvmStatic
        fun obtain(): FilterTracker {
            return INSTANCE ?: synchronized(this) {
                // A lambda is passed instead of the cache itself, so obtaining the instance does
                // not open the disk.
                INSTANCE ?: FilterTracker { diskCacheOf() }.also { INSTANCE = it }
            }
        }

    }
}
