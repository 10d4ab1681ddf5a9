/*
 * Process-wide BitmapCache for texture thumbnails, with a lazily opened disk level in the
 * "tex_thumbnails3" directory. put always fills memory, but writes to disk only when
 * TextureRepository marks the model's hashCode as a custom id. clearForClass ignores its argument
 * and evicts every memory entry.
 */
package app.cache

import android.graphics.Bitmap
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.DiskLruCache
import com.ixlevia.telmelix.utils.TextureRepository
import java.io.File

class ActionTracker2 private constructor(diskCacheProvider: () -> DiskLruCache?): BitmapCache(diskCacheProvider) {

    override fun clearForClass(modelClass: Class<out Any>?) {
        memoryCache.evictAll()
        pendingBitmaps.clear()
    }

    override fun put(model: Any, value: Bitmap) {
        memoryCache.put(model, value)
        if (TextureRepository.isCustomId(model.hashCode())) {
            // The key is the decimal hashCode, the same one the base class get reads.
            synchronized(diskRemovalTokens) {
                diskRemovalTokens.remove(model.hashCode().toString())
                diskCacheOf()?.put(model.hashCode().toString(), value)
            }
        }
    }

    companion object {

        @Volatile private var INSTANCE: ActionTracker2? = null

        private val thumbsDirLazy = lazy {
            DiskLruCache.getCacheFile(AppCore.getAppContext(), "tex_thumbnails3", true)
        }

        private val diskCacheLazy = lazy {
            // The disk cache is opened on first access, with a limit of 10 * 1024 * 1024 =
            // 10,485,760.
            DiskLruCache.open(AppCore.getAppContext(), thumbsDirOf(), 10L * 1024 * 1024, true)
        }

        private fun thumbsDirOf(): File = thumbsDirLazy.value

        private fun diskCacheOf(): DiskLruCache? = diskCacheLazy.value

        @JvmStatic
        fun obtain(): ActionTracker2 {
            return INSTANCE ?: synchronized(this) {
                // Passing a lambda defers opening the disk until a get, put or evict needs it.
                INSTANCE ?: ActionTracker2 { diskCacheOf() }.also { INSTANCE = it }
            }
        }

    }
}
