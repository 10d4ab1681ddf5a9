package com.ixlevia.telmelix.data.repository

/**
 * The ratios that the ratio pickers offer, in their order: free (-4), custom (-3), then the named
 * ratios of AspectRatio (0 is 1:1, 1..16 the others).
 */
class RatioRepository {
    fun getRatioIds(): List<Int> = listOf(-4, -3) + (0..16)
}
