package com.ixlevia.telmelix.utils

import android.graphics.Bitmap

/**
 * The bitmaps a view has decoded, by key, each with the count of its users: put stores a bitmap
 * for its first user, get with addUse counts one more. getOperation releases one use of a key and
 * hands back its operation; an operation whose uses are all released is releasable and leaves the
 * cache.
 */
class BitmapCache {
    class BitmapOperation(val bitmap: Bitmap) {
        internal var uses = 1

        val isReleasable: Boolean
            get() = uses <= 0
    }

    private val entries = HashMap<String, BitmapOperation>()

    @Synchronized
    fun contains(key: String): Boolean = entries.containsKey(key)

    @Synchronized
    fun get(key: String, addUse: Boolean): Bitmap? {
        val entry = entries[key] ?: return null
        if (addUse) {
            entry.uses++
        }
        return entry.bitmap
    }

    @Synchronized
    fun put(key: String, bitmap: Bitmap) {
        entries[key] = BitmapOperation(bitmap)
    }

    @Synchronized
    fun getOperation(key: String): BitmapOperation? {
        val entry = entries[key] ?: return null
        entry.uses--
        if (entry.isReleasable) {
            entries.remove(key)
        }
        return entry
    }

    @Synchronized
    fun clear() {
        entries.clear()
    }

    companion object {
        /** Whether the operation holds this very bitmap. */
        @JvmStatic
        fun matchesOperation(bitmap: Bitmap, operation: BitmapOperation): Boolean = operation.bitmap === bitmap
    }
}
