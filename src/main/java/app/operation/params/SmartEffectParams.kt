/*
 * Builds one string map per effect in a smart-effect operation, holding the effect id and its pack
 * id plus mask details when a mask is present. The result is a list of these maps.
 */
package app.operation.params

import app.effects.SmartEffectStore
import collections.SegmentationAlgorithm
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.SmartEffectCookies

class SmartEffectParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        // Any other cookie type, or none, yields an empty list instead of failing.
        val cookies = operation.cookie() as? SmartEffectCookies ?: return emptyList()

        return cookies.svgCookies.map { smartEffectCookies ->
            buildMap {
                val effectId = smartEffectCookies.id
                val effectIdPackId =
                    SmartEffectStore.instance.findPackIdForItem(effectId)

                put("effect_id", effectId.toString())
                put("effect_pack_id", effectIdPackId.toString())

                smartEffectCookies.maskAlgorithmCookie?.run {
                    put("mask_id", maskId.toString())
                    // A mask counts as edited when its undo history has at least one entry; null
                    // and empty both give false.
                    put("is_mask_edited", (!undoHistory.isNullOrEmpty()).toString())
                    put("segmentation",
                        (if (SegmentationAlgorithm.containsSegmentationTask(undoHistory)) "1" else "0"))
                }
            }
        }
    }
}
