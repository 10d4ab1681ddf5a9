package com.ixlevia.telmelix.utils

/**
 * A host screen told when its manual mask editor (SolteRiaEditMaskFragment) is shown and left, so
 * it can hold back its own work on the photo meanwhile.
 */
interface MaskStateComparable {
    fun onMaskPause()

    fun onMaskResume()
}
