package com.ixlevia.telmelix.net

/**
 * What a preset-list request hands its collectors: loading, the names of the presets, or the
 * failure.
 */
sealed class PresetsResult {
    object Loading : PresetsResult()

    data class Success(val presets: List<String>) : PresetsResult()

    data class Error(val exception: Exception) : PresetsResult()
}
