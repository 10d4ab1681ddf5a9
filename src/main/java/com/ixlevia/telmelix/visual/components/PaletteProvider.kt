package com.ixlevia.telmelix.visual.components

/**
 * Gives BottomBar.addPaletteList the palette a colour control last used and the swatch it had
 * picked, so a rebuilt bar shows the same selection.
 */
interface PaletteProvider {
    fun paletteState(): PaletteState?

    /** The selected palette, and for each anchor view id the swatch position picked under it. */
    class PaletteState(val selectedPalette: Int, private val positions: Map<Int, Int>) {
        fun positionOf(anchorId: Int): Int = positions[anchorId] ?: 0
    }
}
