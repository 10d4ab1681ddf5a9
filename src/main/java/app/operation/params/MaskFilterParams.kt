/*
 * Describes a filter applied through a mask: filter id, all filter attributes as text, mask id,
 * edit state and segmentation flag.
 */
package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import collections.SegmentationAlgorithm

class MaskFilterParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val maskCookie = operation.cookie() as? MaskAlgorithmCookie ?: return emptyList()

        return listOf(mutableMapOf<String, String>().apply {
            put("filter_id", maskCookie.algorithmId.toString())
            // contentToString renders the whole float array, for example "[1.0, 0.5]"; the cast
            // throws unless attrs is a FloatArray.
            put("filter_attrs", (maskCookie.attrs as FloatArray).contentToString())
            put("mask_id", maskCookie.maskId.toString())
            put("is_mask_edited", (maskCookie.undoHistory != null && maskCookie.undoHistory.isNotEmpty()).toString())
            put("segmentation", if (SegmentationAlgorithm.containsSegmentationTask(maskCookie.undoHistory)) "1" else "0")
        })
    }
}
