/*
 * Process-wide BitmapCache backed by a disk cache in the "belnebex_thumbs" directory, using the
 * base class's get, put and evict unchanged. The directory and the disk cache are both created
 * lazily, on the first call that needs the disk level.
 */
package app.cache

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.DiskLruCache
import java.io.File

class ObdeVoCache private constructor(diskCacheProvider: () -> DiskLruCache?): BitmapCache(diskCacheProvider) {

    companion object {

        @Volatile private var INSTANCE: ObdeVoCache? = null

        private val thumbsDirLazy = lazy {
            DiskLruCache.getCacheFile(AppCore.getAppContext(), "belnebex_thumbs", true)
        }

        private val diskCacheLazy = lazy {
            DiskLruCache.open(AppCore.getAppContext(), thumbsDirOf(), 10L * 1024 * 1024, true)
        }

        private fun thumbsDirOf(): File = thumbsDirLazy.value

        private fun diskCacheOf(): DiskLruCache? = diskCacheLazy.value

        @JvmStatic
        fun obtain(): ObdeVoCache {
            return INSTANCE ?: synchronized(this) {
                // Double-checked locking on the volatile field ensures that racing callers get one
                // instance.
                INSTANCE ?: ObdeVoCache { diskCacheOf() }.also { INSTANCE = it }
            }
        }

    }
}
