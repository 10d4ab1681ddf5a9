/*
 * Describes a masked selection adjustment: optional selection shape, brightness and contrast from
 * float attributes, mask details, segmentation flag and color statistics.
 */
package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import collections.SegmentationAlgorithm

class MaskSelectionParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val maskCookie = operation.cookie() as? MaskAlgorithmCookie ?: return emptyList()

        return listOf(mutableMapOf<String, String>().apply {
            val attrs = maskCookie.attrs as? FloatArray
            if (attrs != null) {
                // The shape code sits at index 6, so only arrays of seven or more entries report
                // sub_type; values other than 0, 1 and -1 add nothing.
                if (attrs.size > 6) {
                    when (attrs[6]) {
                        0.toFloat() -> put("sub_type", "Selection type: Circle")
                        1.toFloat() -> put("sub_type", "Selection type: Line")
                        -1.toFloat() -> put("sub_type", "Selection type: Base")
                    }
                }
                // Brightness and contrast are read even from short arrays, so any float attrs need
                // at least two entries.
                put("brightness", attrs[0].toString())
                put("contrast", attrs[1].toString())
            }
            put("mask_id", maskCookie.maskId.toString())
            put("is_mask_edited", (maskCookie.undoHistory?.isNotEmpty() == true).toString())
            put("segmentation", if (SegmentationAlgorithm.containsSegmentationTask(maskCookie.undoHistory)) "1" else "0")
            // Color statistics are written last, into this same map.
            if (maskCookie.isColorStatSet) {
                maskCookie.setColorsStatToHashmap(this)
            }
        })
    }
}
