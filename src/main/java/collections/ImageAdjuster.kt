/*
 * Applies fine-tune adjustments to an ARGB pixel array. Each public method packs its integer
 * settings into a float attribute array and hands it, with a fixed algorithm id, to applyFineTune.
 * applyFineTune builds a task through the shared AbstractAlgorithmFactory, runs it at once, and
 * logs any reported error.
 */
package collections

import com.ixlevia.telmelix.algorithm.NoOpAlgorithmListener
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import logging.Logger2 as Logger

object ImageAdjuster {
    private val events =
        Channel<Any>(capacity = 3, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * Used for every adjustment. For id -30 it scales some attributes to the image size.
     */
    private var filterRunner: AbstractAlgorithmFactory = AbstractAlgorithmFactory()

    private fun applyFineTune(
        argb: IntArray,
        argbWidth: Int,
        argbHeight: Int,
        algorithmId: Int,
        attrs: FloatArray,
        copyOriginal: Boolean
    ) {
        val listener = object : NoOpAlgorithmListener() {
            override fun onError(e: Throwable) {
                Logger.error(e, "Apply fine tune error: algorithmId $algorithmId, attrs $attrs")
            }
        }

        filterRunner.createAlgorithm(
            argb,
            argbWidth,
            argbHeight,
            algorithmId,
            attrs,
            copyOriginal,
            listener
        ).run()
    }

    fun adjustBrightnessContrast(
        argb: IntArray,
        argbWidth: Int,
        argbHeight: Int,
        brightness: Int,
        contrast: Int,
        copyOriginal: Boolean = false
    ) {
        // Id -30 takes the scaled path in AbstractAlgorithmFactory, which reads all eight slots
        // that buildBrightnessAttrs provides.
        applyFineTune(
            argb,
            argbWidth,
            argbHeight,
            -30,
            buildBrightnessAttrs(brightness, contrast),
            copyOriginal
        )
    }

    fun adjustColorBalance(
        argb: IntArray,
        argbWidth: Int,
        argbHeight: Int,
        highlights: Int,
        midtones: Int,
        shadows: Int,
        copyOriginal: Boolean
    ) {
        // Id -16 takes the unscaled EffectAlgorithm path, and its three values pass through
        // unchanged.
        applyFineTune(
            argb,
            argbWidth,
            argbHeight,
            -16,
            buildColorBalanceAttrs(highlights, midtones, shadows),
            copyOriginal
        )
    }

    /**
     * Exactly eight slots are built because the scaled path reads indexes 0 through 7. For
     * example, brightness 20 and contrast -10 give [20, -10, 0, 0, 0, 0, 0, 0], so the size-scaled
     * slots 3 to 6 stay zero.
     */
    private fun buildBrightnessAttrs(
        brightness: Int,
        contrast: Int
    ) = FloatArray(8) { idx ->
        if (idx == 0) {
            brightness.toFloat()
        } else if (idx == 1) {
            contrast.toFloat()
        } else {
            0f
        }
    }

    private fun buildColorBalanceAttrs(
        highlights: Int,
        midtones: Int,
        shadows: Int
    ): FloatArray {
        // The order is highlights, midtones, shadows.
        return floatArrayOf(highlights.toFloat(), midtones.toFloat(), shadows.toFloat())
    }
}
