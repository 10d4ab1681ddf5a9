/*
 * Lends out IntArrays from a process-wide LockedSlotPool sized to twice the processor count,
 * addressed by slot index.
 */
package com.ixlevia.telmelix.utils

object IntArrayPool {

    private val POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2
    private val pool = LockedSlotPool<IntArray>(POOL_SIZE)

    @JvmStatic
    fun preallocate(arraySize: Int) {
        // Only an empty pool is filled, so later calls keep the first arraySize. With 8
        // processors, 16 arrays are added.
        synchronized(this) {
            if (pool.size() == 0) {
                repeat(POOL_SIZE) {
                    pool.add(IntArray(arraySize))
                }
            }
        }
    }

    @JvmStatic
    fun borrowArray(index: Int): IntArray {
        return pool.get(index)
    }

    @JvmStatic
    fun release(index: Int) {
        pool.release(index)
    }

    @JvmStatic
    fun clearPool() {
        pool.clear()
    }

    @JvmStatic
    fun getAvailableCount(): Int {
        return pool.acquire()
    }
}
