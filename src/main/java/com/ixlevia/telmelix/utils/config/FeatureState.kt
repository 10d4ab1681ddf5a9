package com.ixlevia.telmelix.utils.config

data class FeatureState(
    val isEnabled: Boolean = false,
    val key: String = "",
    val credits: Int = -1,
    val provider: String = "",
    val rewarded: Int = 0
) {
    companion object {
        @JvmField
        val DEFAULT = FeatureState()

        @JvmField
        val ENABLED = FeatureState(isEnabled = true)
    }

    // credits stay at -1 when none are set
    fun hasCredits(): Boolean = credits > -1

    fun getKeyText(): String = key

    fun isActive(): Boolean = isEnabled
}
