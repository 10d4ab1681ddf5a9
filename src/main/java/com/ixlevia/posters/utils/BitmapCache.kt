/*
 * Keeps one decoded bitmap and its rotation info for each uri string in a process-wide map. load
 * decodes a uri only on its first call and afterwards just raises the entry's counter. getBitmap
 * and getExifParams read from the map and return null for any uri that load has not stored.
 */
package com.ixlevia.posters.utils

import android.graphics.Bitmap
import com.ixlevia.telmelix.data.ImageInfo
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.OrientationUtils

object BitmapCache {
    private val cache = HashMap<String, CacheEntry>()

    fun load(uri: String, callback: () -> Unit = {}) {
        val cacheEntry = cache[uri]
        if (cacheEntry != null) {
            // Already loaded: only count one more user of the entry
            cacheEntry.retainCount++
        } else {
            val photoPath = PhotoPath.create(null, uri)
            val bitmap = BitmapLoader.loadBitmap(photoPath)
            // The !! throws if no rotation info comes back, so nothing is stored for that uri and
            // the callback is not reached.
            val exifParams = OrientationUtils.getRotationInfo(photoPath)!!
            cache[uri] = CacheEntry(
                bitmap,
                exifParams,
                0
            )
        }
        // Runs synchronously, in both branches, once the entry is in the map.
        callback()
    }

    fun getBitmap(uri: String): Bitmap? {
        return cache[uri]?.bitmap
    }

    fun getExifParams(uri: String): ImageInfo? {
        return cache[uri]?.exifParams
    }

    private class CacheEntry(
        var bitmap: Bitmap?,
        val exifParams: ImageInfo,
        var retainCount: Int = 0,
    )
}
