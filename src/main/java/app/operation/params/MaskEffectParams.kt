/*
 * Describes an effect applied through a mask: effect and pack ids, transparency, mask id, edit
 * state and whether segmentation was used.
 */
package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import app.effects.EffectStore
import collections.SegmentationAlgorithm

class MaskEffectParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val maskCookie = operation.cookie() as? MaskAlgorithmCookie ?: return emptyList()

        return listOf(mutableMapOf<String, String>().apply {
            put("effect_id", maskCookie.algorithmId.toString())
            // The pack id is looked up in the shared effect store by the same algorithm id.
            put("effect_pack_id", EffectStore.getInstance().getPackIdForItem(maskCookie.algorithmId).toString())
            // This cast throws ClassCastException unless attrs is a FloatArray, and index 0 needs
            // a non-empty array; transparency is the first value plus 50, so 0.0 becomes "50.0".
            put("transparency", ((maskCookie.attrs as FloatArray)[0] + 50).toString())
            put("mask_id", maskCookie.maskId.toString())
            put("is_mask_edited", (maskCookie.undoHistory != null && maskCookie.undoHistory.isNotEmpty()).toString())
            put(
                "segmentation",
                if (SegmentationAlgorithm.containsSegmentationTask(maskCookie.undoHistory)) "1" else "0"
            )
        })
    }
}
