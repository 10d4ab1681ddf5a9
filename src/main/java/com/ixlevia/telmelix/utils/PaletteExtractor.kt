/*
 * Downsamples a bitmap and asks NDKBridge to reduce it to at most maxColors colors with their
 * pixel counts. It returns them as Palette swatches ordered from most to least frequent.
 */
package com.ixlevia.telmelix.utils

import android.graphics.Bitmap
import androidx.palette.graphics.Palette
import com.ixlevia.telmelix.algorithm.NDKBridge
import kotlin.math.min

object PaletteExtractor {

    @JvmStatic
    fun extractPalette(original: Bitmap, maxColors: Int = 16): List<Palette.Swatch> {
        val maxSide = 200
        val width = original.width
        val height = original.height
        // Integer division keeps the aspect ratio. 1000x600 gives max(5, 3, 1) = 5 and a 200x120
        // bitmap, while 450x300 gives 2 and 225x150, so one side can stay above 200.
        val scale = (width / maxSide).coerceAtLeast(height / maxSide).coerceAtLeast(1)
        val scaledWidth = width / scale
        val scaledHeight = height / scale

        val scaledBitmap = Bitmap.createScaledBitmap(original, scaledWidth, scaledHeight, true)

        val colorCountTable = IntArray(maxColors * 2)
        val totalPopulation = NDKBridge().detectBitmapPalette(scaledBitmap, colorCountTable, maxColors)
        
        // The loop is bounded by both the native return value and the table half-size, and a
        // return of zero or less yields an empty list.
        val uniquePaletteEntries = min(totalPopulation, maxColors)

        // The first maxColors entries hold colors, the next maxColors their populations
        val colorMap = mutableMapOf<Int, PaletteColor>()
        
        for (i in 0 until uniquePaletteEntries) {
            val color = colorCountTable[i]
            val population = colorCountTable[i + maxColors]
            
            // Because entries are keyed by color, a repeated color keeps only its last population.
            colorMap[color] = PaletteColor(color, population)
        }

        // Sort by population (most frequent colors first)
        val aggregatedPalette = colorMap.values
            .sortedByDescending { it.population }
            .take(maxColors)

        return aggregatedPalette.map { Palette.Swatch(it.color, it.population) }
    }
    
    /**
     * Holds a color and its population
     */
    private class PaletteColor(
        val color: Int,
        var population: Int
    )
}
