/*
 * Wraps a response body so that each read reports download progress for one pack. It also writes
 * byte counters onto the pack object, which is fetched once when the body is built.
 */
package com.ixlevia.telmelix.net

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Buffer
import okio.ForwardingSource
import okio.Source
import okio.buffer

class ProgressResponseBody(
    private val packId: Int,
    private val responseBody: ResponseBody,
    private val progressListener: PackInstallTracker.ProgressListener<Any?>
) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null
    private val pack: PackItem<*> = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)

    override fun contentLength(): Long = responseBody.contentLength()

    override fun contentType(): MediaType? = responseBody.contentType()

    override fun source(): BufferedSource {
        // Created once and reused, so every caller reads through the same counter.
        if (bufferedSource == null) {
            bufferedSource = wrapSource(responseBody.source()).buffer()
        }
        return bufferedSource!!
    }

    private fun wrapSource(source: Source): Source {
        return object : ForwardingSource(source) {
            private var totalRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                // The end-of-stream read returns -1, which adds nothing to the total.
                totalRead += if (read != -1L) read else 0L
                // The running byte count is stored in the pack's version field.
                pack.version = totalRead.toInt()
                // The total size is taken from the response only once
                val length = responseBody.contentLength()
                // This runs on every read while price is 0 and the length is known; an unknown
                // length of -1 skips it.
                if (pack.price == 0 && length > 0L) {
                    pack.setStatus(length.toInt())
                }

                // 512 of 2048 bytes gives 25. An unknown length always reports 0.
                val progress = if (length > 0L) (totalRead.toDouble() / length * 100.0).toInt() else 0
                // The done flag is true only on the final read, which returns -1.
                progressListener.onProgress(packId, progress, read == -1L, null)
                return read
            }
        }
    }
}
