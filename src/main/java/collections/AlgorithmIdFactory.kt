/*
 * Chooses the pixel task class for an algorithm id and, for generic effects, attaches a native
 * bridge whose encoder key comes from the pack that owns the filter. Ids 503–509 and 301–310 go to
 * gradient tasks, and every other id becomes an EffectAlgorithm. createEncoderKey yields a key
 * only in the lite version.
 */
package collections

import com.ixlevia.telmelix.algorithm.EffectAlgorithm
import com.ixlevia.telmelix.algorithm.ImagePixelTask
import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.algorithm.PixelTaskListener
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.packs.PackKey
import filters.FilterCategories

object AlgorithmIdFactory {
    @JvmStatic
    fun createAlgorithm(
        argb: IntArray,
        argbWidth: Int,
        argbHeight: Int,
        algorithmId: Int,
        algorithmAttrs: Any,
        ndkBridge: NDKBridge? = null,
        listener: PixelTaskListener? = null
    ): ImagePixelTask {
        val copyOriginal = true
        // The ranges are checked in order, so id 505 becomes a GradientOverlayTask. Every branch
        // casts algorithmAttrs to FloatArray, and any other type throws ClassCastException.
        val instance = if (algorithmId in 503..509) {
            GradientOverlayTask(
                argb, listener, argbWidth, argbHeight,
                algorithmId, algorithmAttrs as FloatArray, copyOriginal
            )
        } else if (algorithmId in 301..310) {
            GradientBackgroundTask(
                argb, listener, argbWidth, argbHeight,
                algorithmId, algorithmAttrs as FloatArray, copyOriginal
            )
        } else EffectAlgorithm(
            argb, listener, argbWidth, argbHeight,
            algorithmId, algorithmAttrs as FloatArray, copyOriginal
        ).apply {
            // The lite version creates its own bridge when none is given
            val bridge = if (FeatureFlags.LITE_VERSION && ndkBridge == null) NDKBridge() else ndkBridge
            // Outside the lite version, a null ndkBridge leaves the effect with no bridge at all.
            if (bridge != null) {
                // The encoder is set before the bridge is attached. It is null when
                // createEncoderKey finds no key.
                bridge.setEncoder(createEncoderKey(algorithmId))
                setBridge(bridge)
            }
        }
        return instance
    }

    @JvmStatic
    fun createEncoderKey(id: Int): PackKey? {
        if (FeatureFlags.LITE_VERSION.not()) return null

        val filterCategories = FilterCategories.getInstance()
        // Maps the filter id to the id of the pack that contains it, then looks that pack up in
        // the pack manager.
        val sceneId = filterCategories.findPackIdForValue(id)
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(sceneId)
        // An unknown pack or an empty sku gives null. Otherwise the key that a new NDKBridge
        // returns for the sku is wrapped as bytes.
        return if (pack != null && pack.sku != "") PackKey(NDKBridge().getKey(pack.sku).toByteArray()) else null
    }
}
