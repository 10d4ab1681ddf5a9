package cache

/**
 * An in-memory cache that keeps at most maxEntries values and drops the least recently used one
 * when a new key would go past that. Reads count as use. Not thread-safe: callers that share it
 * guard it themselves (the segmentation mask cache holds a mutex around every use).
 */
class MemoryCache<K, V>(private val maxEntries: Long) {
    // Access order, so the first entry is always the least recently used one.
    private val entries = LinkedHashMap<K, V>(16, 0.75f, true)

    fun get(key: K): V? = entries[key]

    fun put(key: K, value: V) {
        entries[key] = value
        while (entries.size > maxEntries) {
            entries.remove(entries.keys.first())
        }
    }

    /** A copy of the keys, least recently used first. */
    fun keys(): List<K> = entries.keys.toList()

    fun clear() {
        entries.clear()
    }
}
