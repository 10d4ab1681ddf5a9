/*
 * Runs one filter over an ARGB pixel array. It builds a pixel task through AlgorithmIdFactory with
 * a listener that only logs failures, then calls run() on it directly.
 */
package collections

import com.ixlevia.telmelix.algorithm.NoOpAlgorithmListener
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import logging.Logger2 as Logger

object FilterProcessor {
    private val events = Channel<Any>(capacity = 3, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun applyFilter(
        argb: IntArray,
        argbWidth: Int,
        argbHeight: Int,
        filterId: Int,
        attrs: FloatArray
    ) {
        // Only onError is overridden, so the one thing applyFilter adds on failure is a log line
        // with the filter id and attributes.
        val listener = object : NoOpAlgorithmListener() {
            override fun onError(e: Throwable) {
                Logger.error(e, "Apply filter error: filterId $filterId, attrs $attrs")
            }
        }

        // No NDK bridge is passed, so the factory creates one itself only in the lite version.
        val filterProcessor = AlgorithmIdFactory.createAlgorithm(
            argb,
            argbWidth,
            argbHeight,
            filterId,
            attrs,
            listener = listener
        )

        filterProcessor.run()
    }
}
