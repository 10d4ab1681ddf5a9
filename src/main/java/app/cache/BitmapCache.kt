/*
 * Two-level bitmap cache. The first level is an in-memory LRU keyed by model objects. The second
 * is an optional disk cache keyed by the model's hashCode string, and its provider is invoked on
 * every access. get checks memory, then disk, and copies a disk hit into memory. put writes to
 * both levels. evict removes the memory entry at once and deletes the disk entry on a background
 * thread pool.
 */
package app.cache

import android.graphics.Bitmap
import com.ixlevia.telmelix.utils.DiskLruCache
import java.util.concurrent.Executors

open class BitmapCache(private val diskCacheProvider: (() -> DiskLruCache?)?): ModelCache<Any, Bitmap> {

    /**
     * Receives each bitmap taken out by evict, including null when the model was not in memory.
     * clearForClass empties it.
     */
    protected val pendingBitmaps: MutableList<Bitmap?> = mutableListOf()
    /**
     * Since sizeOf counts 1 per entry, the limit is 250 bitmaps, whatever their byte size.
     */
    protected val memoryCache = LruMemoryCache<Any, Bitmap>(250)

    /**
     * For example, 4 processors give 4 * 2 + 1 = 9 threads.
     */
    private val executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 1)

    /**
     * Told of each model that evict drops, so a list showing its thumbnail can refresh; screens
     * clear it when their view goes.
     */
    private var evictionListener: ((Any) -> Unit)? = null

    /**
     * Latest background disk removal per disk key; a put for that key cancels it.
     */
    protected val diskRemovalTokens = mutableMapOf<String, Any>()

    fun setListener(listener: ((Any) -> Unit)?) {
        evictionListener = listener
    }

    private fun removeFromDisk(cache: BitmapCache, model: Any) {
        cache.diskCacheProvider?.let {
            val diskCache = it.invoke()
            // The disk key is the decimal hashCode; for example, a hashCode of 42 gives the key
            // "42".
            diskCache?.remove(model.hashCode().toString())
        }
    }

    open fun clearForClass(modelClass: Class<out Any>?) {
        memoryCache.removeKeysOfType(modelClass)
        pendingBitmaps.clear()
    }

    override fun get(model: Any): Bitmap? {
        var bitmap = memoryCache.get(model)
        if (bitmap == null) {
            bitmap = diskCacheProvider?.let {
                val diskCache = it.invoke()
                // A disk hit is copied into memory, so the next get for this model skips the disk.
                diskCache?.get(model.hashCode().toString())?.also { bitmap ->
                    memoryCache.put(model, bitmap)
                }
            }
        }
        return bitmap
    }

    override fun put(model: Any, value: Bitmap) {
        memoryCache.put(model, value)
        synchronized(diskRemovalTokens) {
            diskRemovalTokens.remove(model.hashCode().toString())
            diskCacheProvider?.let {
                val diskCache = it.invoke()
                diskCache?.put(model.hashCode().toString(), value)
            }
        }
    }

    open fun evict(model: Any?) {
        // A null model is ignored entirely.
        model?.let {
            val bitmap = memoryCache.remove(it)
            pendingBitmaps.add(bitmap)
            evictionListener?.invoke(it)
            // Удаление с диска выполняется в фоне
            val key = it.hashCode().toString()
            val token = Any()
            synchronized(diskRemovalTokens) { diskRemovalTokens[key] = token }
            executor.execute {
                synchronized(diskRemovalTokens) {
                    if (diskRemovalTokens[key] === token) {
                        diskRemovalTokens.remove(key)
                        removeFromDisk(this, it)
                    }
                }
            }
        }

    }
}
