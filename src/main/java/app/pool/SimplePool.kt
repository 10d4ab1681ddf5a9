/*
 * Fixed-capacity pool that keeps released instances in an array used as a stack: release pushes
 * and acquire pops the most recently released one.
 */
package app.pool

import androidx.core.util.Pools.Pool

open class SimplePool<T : Any> constructor(maxPoolSize: Int) : Pool<T> {

    private val items: Array<Any?>
    /**
     * Number of filled slots; indexes 0 until count hold instances and the rest are null.
     */
    private var count = 0

    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        items = arrayOfNulls(maxPoolSize)
    }

    private fun containsInstance(instance: T): Boolean {
        for (i in 0 until count) {
            if (items[i] === instance) {
                return true
            }
        }
        return false
    }

    override fun release(instance: T): Boolean {
        // The identity scan makes a double release throw; when the pool is full, the instance is
        // not stored and false is returned.
        if (containsInstance(instance)) {
            throw IllegalStateException("Already in the pool!")
        }

        if (count < items.size) {
            items[count] = instance
            count++
            return true
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    override fun acquire(): T? {
        return if (count > 0) {
            val lastIndex = count - 1
            val lastInstance = items[lastIndex] as T
            items[lastIndex] = null
            count--
            lastInstance
        } else {
            null
        }
    }
}
