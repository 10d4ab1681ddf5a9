package com.ixlevia.telmelix.visual.fragment

import android.view.View
import com.ixlevia.telmelix.net.PresetsResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Writes straight into the fragment's views, so it must only receive values while that view
 * exists.
 */
class PresetsCollector(private val fragment: PresetCategoryFragment) : FlowCollector<PresetsResult> {
    override suspend fun emit(value: PresetsResult) {
        when (value) {
            is PresetsResult.Loading -> fragment.progressBar.visibility = View.VISIBLE
            is PresetsResult.Success -> {
                fragment.progressBar.visibility = View.GONE
                fragment.noDataText.visibility = if (value.presets.isEmpty()) View.VISIBLE else View.GONE
                fragment.presetAdapter.setData(value.presets)
            }

            is PresetsResult.Error -> {
                fragment.progressBar.visibility = View.GONE
                // On error the last loaded list stays; the empty text shows only if nothing was
                // ever loaded.
                fragment.noDataText.visibility =
                    if (fragment.presetAdapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }
    }
}
