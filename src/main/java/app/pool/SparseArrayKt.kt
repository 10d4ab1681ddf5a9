/*
 * Walks a LongSparseArray's keys by index in ascending order, reading size on every hasNext call.
 */
package app.pool

import android.util.LongSparseArray

fun <T> LongSparseArray<T>.keyIterator(): LongIterator {
    return object : LongIterator() {
        private var index = 0
        override fun nextLong(): Long = keyAt(index++)
        override fun hasNext() = index < size()
    }
}
