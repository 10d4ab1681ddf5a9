/*
 * Holds one Media3 SimpleCache for package video previews in a fixed folder under the app cache
 * directory. It is created on first request with no eviction and is guarded by a shared lock.
 * Clearing releases and drops the instance under that same lock and then deletes the folder, so
 * the next getCache builds a fresh cache.
 */
package com.ixlevia.telmelix.utils

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.NoOpCacheEvictor
import java.io.File

@OptIn(UnstableApi::class)
object PackageVideoCache {

    @Volatile
    private var cache: SimpleCache? = null

    private val lock = Any()

    fun getCache(context: Context): SimpleCache {
        return cache ?: synchronized(lock) {
            cache ?: SimpleCache(
                File(FileIOTools.getCacheDir(context), "packageVideoPreviewCache"),
                NoOpCacheEvictor(),
                StandaloneDatabaseProvider(context)
            ).also { cache = it }
        }
    }

    fun clearCache(context: Context) {
        val cacheDir = File(FileIOTools.getCacheDir(context), "packageVideoPreviewCache")
        synchronized(lock) {
            cache?.release()
            cache = null
            SimpleCache.delete(cacheDir, null)
        }
    }
}
