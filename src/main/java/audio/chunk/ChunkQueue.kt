/*
 * Queues PCM chunks and lets a consumer read them piece by piece. consume passes the head chunk's
 * buffer to the action, then either puts the unread rest back with an advanced timestamp or
 * releases the chunk.
 */
package audio.chunk

import java.nio.ShortBuffer

class ChunkQueue(private val sampleRate: Int, private val channels: Int) {
    private val queue = ArrayDeque<Chunk>()

    fun <T> consume(eos: T, action: (ShortBuffer, Long, Double) -> T): T {
        // Throws NoSuchElementException on an empty queue, so callers need to check isEmpty first.
        val chunk = queue.removeFirst()

        // The sentinel returns eos without running the action or a release.
        if (chunk === Chunk.EMPTY) return eos

        val remaining = chunk.buffer.remaining()
        val oldLimit = chunk.buffer.limit()

        val result = action(chunk.buffer, chunk.timeUs, chunk.timeStretch)
        // Restores the limit in case the action narrowed it, so the unread rest stays readable.
        chunk.buffer.limit(oldLimit)
        if (chunk.buffer.hasRemaining()) {
            // Put the unconsumed part back at the head of the queue
            val read = remaining - chunk.buffer.remaining()
            // For example, at 44100 Hz stereo, reading 882 shorts advances timeUs by 10000 µs.
            queue.addFirst(chunk.copy(timeUs = chunk.timeUs + shortsToUs(read, sampleRate, channels)))
        } else {
            chunk.release()
        }
        return result
    }

    fun enqueue(buffer: ShortBuffer, timeUs: Long, timeStretch: Double, release: () -> Unit) {
        if (buffer.hasRemaining()) {
            queue.addLast(Chunk(buffer, timeUs, timeStretch, release))
        }
    }

    fun enqueueEndOfStream() {
        queue.addLast(Chunk.EMPTY)
    }

    fun isEmpty(): Boolean = queue.isEmpty()
}
