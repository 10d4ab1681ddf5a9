/*
 * Holds up to three preview results in fixed slots, the third (ENHANCED_INDEX) being the enhanced
 * one, plus a clamped selection index that picks the current result. Slots 1 and 2 are filled
 * together and slot 3 on its own, and both updaters return this same instance so calls can be
 * chained.
 */
package com.ixlevia.telmelix.data.cookie

import com.ixlevia.telmelix.visual.viewmodel.EditorLanriVelViewModel.PreviewResult
import java.io.Serializable

data class PreviewResultList(
    private var result1: PreviewResult? = null,
    private var result2: PreviewResult? = null,
    private var result3: PreviewResult? = null
) : Serializable {
    companion object {
        const val ENHANCED_INDEX = 2
    }

    private fun getAllResults(): List<PreviewResult?> = listOf(result1, result2, result3)

    fun filePathList(): List<String> {
        return previewResults.mapNotNull { it.filePath }
    }

    val currentPreviewResult: PreviewResult?
        get() = getAllResults().getOrNull(selectedIndex) ?: getAllResults().filterNotNull().first()

    // The enhanced result only counts when it was made from the same paths as the base result.
    val hasEnhancedResult: Boolean
        get() = result3 != null && ((result1 ?: result2)?.let { it.pathList == result3?.pathList } ?: true)

    var selectedIndex: Int = 0
        set(value) {
            // For example, 7 becomes 3 and -1 becomes 0.
            field = value.coerceIn(0, 3)
        }

    val previewResults: List<PreviewResult>
        get() = getAllResults().filterNotNull()

    val isEnhanced: Boolean
        get() = selectedIndex == ENHANCED_INDEX

    fun updateResult3(result: PreviewResult?): PreviewResultList = apply {
        this.result3 = result
    }

    fun updateResult1And2(resultList: List<PreviewResult>): PreviewResultList = apply {
        // The list needs at least two elements, or indexing throws.
        this.result1 = resultList[0]
        this.result2 = resultList[1]
    }
}
