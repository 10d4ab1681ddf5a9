package com.ixlevia.telmelix.utils

/**
 * One reusable pixel buffer for whole-image work: the same array comes back while the requested
 * size stays the same; release drops it.
 */
object IntArrayPool2 {

    private var buffer: IntArray? = null

    @JvmStatic
    @Synchronized
    fun obtain(size: Int): IntArray {
        val current = buffer
        if (current != null && current.size == size) {
            return current
        }
        return IntArray(size).also { buffer = it }
    }

    @JvmStatic
    @Synchronized
    fun release() {
        buffer = null
    }
}
