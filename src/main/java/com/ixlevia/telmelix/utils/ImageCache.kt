/*
 * Keeps one shared disk cache of bitmaps behind a double-checked singleton. The disk cache and its
 * preview_cache directory are created lazily on first use and are shared by every instance call.
 * Writes happen only while the USE_CACHE3 preference is on. Reads go straight to the disk cache,
 * removal runs on a background thread, and clearing runs on the caller's thread.
 */
package com.ixlevia.telmelix.utils

import android.graphics.Bitmap
import com.ixlevia.telmelix.core.AppCore
import java.io.File
import java.util.concurrent.Executors

class ImageCache private constructor() {

    private val executor = Executors.newCachedThreadPool()

    fun put(key: String, bitmap: Bitmap) {
        if (AppCore.getPreferences().getBoolean("USE_CACHE3")) {
            requireDiskCache().removeEntry(key)
            requireDiskCache().put(key, bitmap)
        }
    }

    fun clear() {
        // File deletion and the map clear below both run at once on the caller's thread.
        clearDiskCache()
        requireDiskCache().clearMap()
    }

    operator fun get(key: String): Bitmap? = requireDiskCache()[key]

    fun remove(key: String) {
        // Returns at once, so a get made right after this call may still find the entry until the
        // background task runs.
        executor.execute { removeFromDiskCache(key) }
    }

    private fun clearDiskCache() = requireDiskCache().clearDirectory()

    private fun removeFromDiskCache(key: String) = requireDiskCache().remove(key)

    companion object {

        private val previewDirLazy = lazy {
            DiskLruCache.getCacheFile(AppCore.getAppContext(), "preview_cache", true)!!
        }

        @Volatile
        private var instance: ImageCache? = null

        private val diskCacheLazy = lazy {
            // The cache is capped at 26214400 bytes (25 MiB). Kotlin's default lazy is
            // synchronized, so concurrent first calls open it only once, and the !! throws if open
            // returns null.
            DiskLruCache.open(
                AppCore.getAppContext(),
                requirePreviewDir(),
                26214400,
                true
            )!!
        }

        @JvmStatic
        fun getInstance(): ImageCache =
            instance ?: synchronized(this) {
                instance ?: ImageCache().also { instance = it }
            }

        private fun requirePreviewDir(): File = previewDirLazy.value

        private fun requireDiskCache() = diskCacheLazy.value
    }
}
