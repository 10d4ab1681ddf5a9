/*
 * Converts palette swatches to fractions, with channels divided by 255 and weight as the share of
 * total population, and pads the list to a fixed length; also maps fractions to slider steps.
 */
package com.ixlevia.telmelix.visual.viewmodel.auto_tune

import android.graphics.Color
import androidx.palette.graphics.Palette

internal class SwatchNormalizer {
    fun createNormalizedSwatches(swatches: List<Palette.Swatch>, targetSize: Int): List<NormalizedSwatch> {
        val result = mutableListOf<NormalizedSwatch>()
        val totalPopulation = swatches.sumOf { it.population }
        swatches.forEach {
            result.add(
                NormalizedSwatch(
                    Color.red(it.rgb) / 255f,
                    Color.green(it.rgb) / 255f,
                    Color.blue(it.rgb) / 255f,
                    it.population / totalPopulation.toFloat()
                )
            )
        }
        // Pad with empty swatches up to the requested size
        repeat(targetSize - result.size) {
            // When swatches outnumber targetSize the count is negative, so nothing is added and
            // nothing is cut.
            result.add(NormalizedSwatch(0f, 0f, 0f, 0f))
        }
        return result
    }

    // Maps a value in [0, 1] to a slider position in [-50, 50]
    fun toSliderValue(normalizedValue: Float) = (normalizedValue * 100).toInt().minus(50).coerceIn(-50, 50)
}
