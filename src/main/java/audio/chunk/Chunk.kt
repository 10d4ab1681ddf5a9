/*
 * Holds a span of PCM shorts with its start time, time-stretch factor and release callback.
 */
package audio.chunk

import java.nio.ShortBuffer

internal data class Chunk(
    val buffer: ShortBuffer,
    val timeUs: Long,
    val timeStretch: Double,
    val release: () -> Unit,
) {
    companion object {
        /**
         * End-of-stream marker that ChunkQueue detects by identity.
         */
        val EMPTY = Chunk(ShortBuffer.allocate(0), 0L, 0.0) {
        }
    }
}
