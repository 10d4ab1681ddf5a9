/*
 * Keeps segmentation masks in a two-level cache, memory first and then disk, keyed by mask size.
 * The local and remote lookups each search both levels for the largest stored mask with the
 * photo's aspect ratio. On a miss, the remote path may load a named mask file, and failing that
 * each path runs segmentation and stores the full-size result. Every hit or new result is
 * center-cropped and scaled to the requested size before it is returned. One mutex covers each
 * lookup-or-compute step, and each suspend API has a blocking or fire-and-forget wrapper.
 */
package com.ixlevia.telmelix.utils

import android.graphics.Bitmap
import android.graphics.RectF
import androidx.core.graphics.scale
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import cache.MemoryCache
import com.ixlevia.ai.segmentation.Segmentation
import com.ixlevia.telmelix.core.AppCore
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.Logger2

object SegmentationMaskCache {

    private const val MAX_MEMORY_SIZE = 100L
    /**
     * 50 * 1024 * 1024 = 52,428,800, the size limit handed to DiskLruCache.open.
     */
    private const val MAX_DISK_SIZE = 50L * 1024 * 1024

    /**
     * The suspend entry points each hold this lock for their whole body, so a key search, load and
     * store cannot interleave with another caller or with clearing. kotlinx Mutex is not
     * reentrant, so none of them may call another while holding it.
     */
    private val mutex = Mutex()
    private val memoryCache = MemoryCache<String, Bitmap>(MAX_MEMORY_SIZE)
    /**
     * Built on first use; when it is null, every access below is null-safe and the cache works
     * from memory only.
     */
    private val diskCache: DiskLruCache? by lazy { createDiskCache() }

    /**
     * Returns at once: the clearing runs later on the process lifecycle scope, so callers cannot
     * rely on the cache being empty when this returns.
     */
    fun clear() {
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            clearAsync()
        }
    }

    suspend fun clearAsync() = mutex.withLock {
        memoryCache.clear()
        withContext(Dispatchers.IO) {
            diskCache?.clearDirectory()
        }
    }

    /**
     * Blocks the calling thread until the mutex is free and both levels are cleared.
     */
    fun clearBlocking() {
        runBlocking {
            clearAsync()
        }
    }

    /**
     * Checks keys only and loads no bitmap. The ratio here comes from the requested size, not from
     * a photo.
     */
    suspend fun containsMaskFor(width: Int, height: Int): Boolean = mutex.withLock {
        // With height 0 the ratio becomes infinite or NaN, the ratio comparison in
        // findMaskKeyByRatio is never true, and the result is false.
        val aspectRatio = width.toFloat() / height.toFloat()
        suspend fun findKeyInCache(): String? {
            val memoryKeys = memoryCache.keys()
            var maskKey = findMaskKeyByRatio(memoryKeys, width, height, aspectRatio)
            if (maskKey != null) {
                return maskKey
            }
            val diskKeys = withContext(Dispatchers.IO) {
                diskCache?.keys()
            }
            maskKey = diskKeys?.let { findMaskKeyByRatio(it, width, height, aspectRatio) }
            return maskKey
        }
        findKeyInCache() != null
    }

    /**
     * Blocks the caller, possibly through a full segmentation run, and turns any non-success
     * result into null.
     */
    fun getLocalMaskBitmapBlocking(width: Int, height: Int, photoBitmap: Bitmap): Bitmap? {
        val result = runBlocking {
            getLocalMaskResult(width, height, photoBitmap)
        }
        return if (result is ResultWrapper.Success) result.value else null
    }

    /**
     * The key search uses the photo's aspect ratio and only "local_"-prefixed keys, so both local
     * and remote results stored under that prefix can serve it.
     */
    suspend fun getLocalMaskResult(width: Int, height: Int, photoBitmap: Bitmap): ResultWrapper<Bitmap> = mutex.withLock {
        val aspectRatio = photoBitmap.width.toFloat() / photoBitmap.height.toFloat()
        suspend fun findKeyInCache(): String {
            val memoryKeys = memoryCache.keys()
            var maskKey = findLocalMaskKey(memoryKeys, width, height, aspectRatio)
            if (maskKey != null) {
                return maskKey
            }
            val diskKeys = withContext(Dispatchers.IO) {
                diskCache?.keys()
            }
            maskKey = diskKeys?.let { findLocalMaskKey(it, width, height, aspectRatio) }
            // When nothing matches, the photo's own size becomes the key for storing a new result,
            // e.g. a 1080x1920 photo gives "local_1080_1920".
            return maskKey ?: "local_${photoBitmap.width}_${photoBitmap.height}"
        }
        val maskKey = findKeyInCache()
        var maskBitmap = memoryCache.get(maskKey)
        if (maskBitmap == null) {
            maskBitmap = withContext(Dispatchers.IO) {
                // A disk hit is copied into memory so the next lookup skips the disk.
                diskCache?.get(maskKey)
            }
            if (maskBitmap != null) {
                memoryCache.put(maskKey, maskBitmap)
            }
        }
        if (maskBitmap != null) {
            // The cached mask stays at full size; only the returned copy is fitted to width x
            // height.
            return@withLock ResultWrapper.Success(cropAndScale(maskBitmap, width, height))
        }
        // Segmentation runs while the mutex is held, so every other cache call waits for it.
        val result = Segmentation.startLocalMLSegmentation(photoBitmap)
        when (result) {
            is ResultWrapper.Success -> {
                memoryCache.put(maskKey, result.value)
                withContext(Dispatchers.IO) {
                    diskCache?.put(maskKey, result.value)
                }
                ResultWrapper.Success(cropAndScale(result.value, width, height))
            }
            else -> result
        }
    }

    fun getRemoteMaskBitmapBlocking(width: Int, height: Int, photoBitmap: Bitmap, maskFileName: String?): Bitmap? {
        val result = runBlocking {
            getRemoteMaskResult(width, height, photoBitmap, maskFileName)
        }
        return if (result is ResultWrapper.Success) result.value else null
    }

    suspend fun getRemoteMaskResult(width: Int, height: Int, photoBitmap: Bitmap, maskFileName: String?): ResultWrapper<Bitmap> = mutex.withLock {
        val startTime = System.currentTimeMillis()
        
        val aspectRatio = photoBitmap.width.toFloat() / photoBitmap.height.toFloat()
        suspend fun findKeyInCache(): String {
            val memoryKeys = memoryCache.keys()
            var maskKey = findMaskKeyByRatio(memoryKeys, width, height, aspectRatio)
            if (maskKey != null) {
                return maskKey
            }
            val diskKeys = withContext(Dispatchers.IO) {
                diskCache?.keys()
            }
            maskKey = diskKeys?.let { findMaskKeyByRatio(it, width, height, aspectRatio) }
            // The fallback key has no prefix, e.g. "1080_1920" for a 1080x1920 photo.
            return maskKey ?: "${photoBitmap.width}_${photoBitmap.height}"
        }
        val maskKey = findKeyInCache()
        var maskBitmap = memoryCache.get(maskKey)
        if (maskBitmap == null) {
            maskBitmap = withContext(Dispatchers.IO) {
                diskCache?.get(maskKey)
            }
        }
        // A named mask file is the third source, tried only when both cache levels miss and a
        // non-empty name is given.
        if (maskBitmap == null && !maskFileName.isNullOrEmpty()) {
            maskBitmap = withContext(Dispatchers.IO) {
                Segmentation.loadMaskBitmap(maskFileName, true)
            }
            if (maskBitmap != null) {
                memoryCache.put(maskKey, maskBitmap)
                // The mask is also stored under the "local_" key so getLocalMaskResult can reuse
                // it.
                memoryCache.put("local_$maskKey", maskBitmap)
            }
        }
        if (maskBitmap != null) {
            val scaledMask = cropAndScale(maskBitmap, width, height)
            Logger2.log("Segmentation mask retrieved from cache in ${System.currentTimeMillis() - startTime} ms")
            return@withLock ResultWrapper.Success(scaledMask)
        }
        // maskFileName is passed on as-is and may be null or empty here.
        val result = Segmentation.startRemoteSegmentationAsync(photoBitmap, maskFileName)
        when (result) {
            is ResultWrapper.Success -> {
                memoryCache.put(maskKey, result.value)
                memoryCache.put("local_$maskKey", result.value)
                withContext(Dispatchers.IO) {
                    diskCache?.put(maskKey, result.value)
                    // The disk copy is written under both keys, like the memory copy.
                    diskCache?.put("local_$maskKey", result.value)
                }
                val scaledMask = cropAndScale(result.value, width, height)
                Logger2.log("Segmentation mask retrieved from remote in ${System.currentTimeMillis() - startTime} ms")
                ResultWrapper.Success(scaledMask)
            }
            else -> result
        }
    }

    /**
     * Like getRemoteMaskBitmapBlocking, but keeps the ResultWrapper so callers can see why a
     * request failed.
     */
    fun getRemoteMaskResultBlocking(width: Int, height: Int, photoBitmap: Bitmap, maskFileName: String?): ResultWrapper<Bitmap> {
        return runBlocking {
            getRemoteMaskResult(width, height, photoBitmap, maskFileName)
        }
    }

    /**
     * Example: a 1000x2000 mask (ratio 0.5) requested at 300x400 (0.75) is cropped to the centered
     * rect (0, 333.3, 1000, 1333.3), i.e. 1000x1000 after toInt, then scaled to 300x400.
     */
    private fun cropAndScale(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val currentRatio = bitmap.width.toFloat() / bitmap.height.toFloat()
        val desiredRatio = newWidth.toFloat() / newHeight.toFloat()
        
        // Ratios within 0.01 skip cropping, so rounding differences in the size do not trim a few
        // pixels off the edges.
        val isAlreadyCorrect = abs(currentRatio - desiredRatio) < 0.01f
        
        val croppedBitmap = if (isAlreadyCorrect) {
            bitmap
        } else {
            val cropRect = cropRectToRatio(
                RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
                desiredRatio
            )
            Bitmap.createBitmap(
                bitmap,
                cropRect.left.toInt(),
                cropRect.top.toInt(),
                cropRect.width().toInt(),
                cropRect.height().toInt()
            )
        }
        return croppedBitmap.scale(newWidth, newHeight)
    }

    // Keys look like "<width>_<height>"; picks the largest mask with the photo's aspect ratio,
    // provided it is at least as wide or as tall as the requested size.
    private fun findMaskKeyByRatio(keys: Collection<String>, width: Int, height: Int, photoRatio: Float): String? {
        // Example: keys "1080_1920" and "540_960" with photo ratio 0.5625 both match. A 720x1280
        // request gets "1080_1920". A 2000x4000 request gets null, since only the largest match is
        // checked against the size.
        return keys.map { key ->
            val parts = key.split("_").map { it.toIntOrNull() }
            // A missing or non-numeric part counts as 0, so a key with width 0 has ratio 0 and a
            // key with height 0 has an infinite or NaN ratio, which only a matching photo ratio
            // could equal.
            val w = parts.getOrNull(0) ?: 0
            val h = parts.getOrNull(1) ?: 0
            Triple(key, w, h)
        }.filter { (_, w, h) ->
            val ratio = w / h.toFloat()
            abs(ratio - photoRatio) < 0.01f
        }.maxByOrNull { (_, w, h) -> w * h }?.takeIf { (_, w, h) ->
            width <= w || height <= h
        }?.first
    }

    private fun createDiskCache(): DiskLruCache? {
        // "segmentation_mask" names the cache location passed to DiskLruCache.getCacheFile.
        val diskCacheFile = DiskLruCache.getCacheFile(AppCore.getAppContext(), "segmentation_mask", true)
        return DiskLruCache.open(AppCore.getAppContext(), diskCacheFile, MAX_DISK_SIZE, true)
    }

    /**
     * Returns the largest rect of the given ratio centered in rect. When rect is wider than ratio,
     * height is kept and width is cut; otherwise width is kept and height is cut.
     */
    private fun cropRectToRatio(rect: RectF, ratio: Float): RectF {
        val centerX = rect.centerX()
        val centerY = rect.centerY()

        val (outputW, outputH) = if (rect.width() / rect.height() > ratio) {
            Pair(rect.height() * ratio, rect.height())
        } else {
            Pair(rect.width(), rect.width() / ratio)
        }

        val left = centerX - outputW / 2
        val top = centerY - outputH / 2

        return RectF(left, top, left + outputW, top + outputH)
    }

    // Same as findMaskKeyByRatio, but only for keys of the form "local_<width>_<height>".
    private fun findLocalMaskKey(keys: Collection<String>, width: Int, height: Int, photoRatio: Float): String? {
        // Example: "local_1080_1920" is parsed as width 1080 and height 1920; keys without the
        // prefix are ignored.
        return keys.filter { it.startsWith("local_") }
            .map { key ->
                val withoutPrefix = key.removePrefix("local_")
                val parts = withoutPrefix.split("_").map { it.toIntOrNull() }
                Triple(key, parts.getOrNull(0) ?: 0, parts.getOrNull(1) ?: 0)
            }.filter { (_, w, h) ->
                val ratio = w / h.toFloat()
                abs(ratio - photoRatio) < 0.01f
            }.maxByOrNull { (_, w, h) -> w * h }?.takeIf { (_, w, h) ->
                width <= w || height <= h
            }?.first
    }
}
