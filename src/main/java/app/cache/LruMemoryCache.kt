/*
 * Thread-safe, size-bounded map that evicts the least recently accessed entries once the total
 * size exceeds a limit. Every public method takes one reentrant lock. Each entry dropped by
 * eviction, replacement, rejection or type removal is reported to the entryRemoved hook, but
 * remove() does not report it.
 */
package app.cache

import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

open class LruMemoryCache<T : Any, Y : Any>(private val initialMaxSize: Long) {


    /**
     * Sum of sizeOf over all stored values. Because sizeOf always returns 1, this equals the entry
     * count.
     */
    private var size: Long = 0
    // Порядок доступа: первым вытесняется давно не использованный элемент
    private val map = LinkedHashMap<T, Y>(100, 0.75f, true)
    private var maxSize: Long = initialMaxSize
    private val lock = ReentrantLock()

    private fun trimToMaxSize() {
        trimToSize(maxSize)
    }

    fun evictAll() {
        trimToSize(0)
    }

    fun get(key: T): Y? {
        // The lock is needed even for reads, because an access-ordered LinkedHashMap moves an
        // entry to the end on get.
        lock.withLock {
            return map[key]
        }
    }

    protected fun sizeOf(item: Y): Int {
        return 1
    }

    fun keys(): Collection<T> {
        lock.withLock {
            return map.keys.toList()
        }
    }

    protected open fun entryRemoved(key: T, item: Y) {}

    fun put(key: T, item: Y): Y? {
        lock.withLock {
            val itemSize = sizeOf(item)
            // An item whose size reaches maxSize is never stored. It is reported as removed and
            // null is returned. With sizeOf at 1, this happens only when maxSize is 1 or less.
            if (itemSize >= maxSize) {
                entryRemoved(key, item)
                return null
            }

            if (item != null) {
                size += itemSize.toLong()
            }

            val old = map.put(key, item)
            // When a key is replaced, the old size is subtracted. The hook fires only if the old
            // value is not equal to the new one.
            if (old != null) {
                size -= sizeOf(old).toLong()
                if (old != item) {
                    entryRemoved(key, old)
                }
            }
            // Trimming runs after the insert, so size can exceed maxSize by one item until this
            // call returns.
            trimToMaxSize()
            return old
        }
    }

    fun remove(key: T): Y? {
        lock.withLock {
            val old = map.remove(key)
            if (old != null) {
                size -= sizeOf(old).toLong()
            }
            return old
        }
    }

    fun removeKeysOfType(type: Class<out T>?) {
        if (type == null) {
            evictAll()
            return
        }

        lock.withLock {
            // Matching entries are copied first, so the map is not changed while it is being
            // iterated.
            val filteredEntries = map.filterKeys { type.isInstance(it) }
            filteredEntries.forEach { (key, value) ->
                remove(key)
                entryRemoved(key, value)
            }
        }
    }

    fun trimToSize(targetSize: Long) {
        lock.withLock {
            // Example: with maxSize 250 and 251 entries, one pass removes the head entry, which is
            // the least recently accessed, and leaves 250.
            while (size > targetSize) {
                val iterator = map.entries.iterator()
                val toEvict = iterator.next()

                val value = toEvict.value
                size -= sizeOf(value).toLong()
                val key = toEvict.key
                iterator.remove()
                entryRemoved(key, value)
            }
        }
    }
}
