package com.ixlevia.telmelix.utils.config

/**
 * The AI tools' remaining credits that the app reports with its config request; -1 means the
 * credits of that tool were never set.
 */
data class CreditsInfo(
    val sdCredits: Int,
    val cdCredits: Int,
    val sgCredits: Int,
    val denoiseCredits: Int,
    val sharpenCredits: Int,
    val enhanceCredits: Int,
    val segmentationCredits: Int,
    val uncropCredits: Int
) {
    fun isEmpty(): Boolean = listOf(
        sdCredits, cdCredits, sgCredits, denoiseCredits,
        sharpenCredits, enhanceCredits, segmentationCredits, uncropCredits
    ).all { it == -1 }
}
