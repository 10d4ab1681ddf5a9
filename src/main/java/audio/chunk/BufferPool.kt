/*
 * Keeps one reusable direct, native-order ShortBuffer per name, and allocates a new one only when
 * the stored buffer is too small.
 */
package audio.chunk

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer

class BufferPool {
    private val buffers = mutableMapOf<String, ShortBuffer>()

    fun obtain(name: String, size: Int): ShortBuffer {
        val buffer = buffers[name]?.let {
            if (it.capacity() >= size) it else null
        }
            ?: ByteBuffer.allocateDirect(size * Short.SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer()

        return buffer.apply {
            // Clearing and then limiting exposes exactly size shorts from position 0; for example,
            // a buffer with capacity 4096 requested for 1000 shorts offers 1000.
            clear()
            limit(size)
            buffers[name] = this
        }
    }
}
