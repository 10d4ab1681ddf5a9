/*
 * Bundles text-to-image request settings, defaulting to one 512 by 512 sample over 50 steps; the
 * engine has no default.
 */
package com.ixlevia.text2image.domain.model

import com.ixlevia.text2image.data.remote.SDEngine

data class Text2ImageInput(
    val uid: String,
    val textPrompt: String,
    val negativeTextPrompt: String,
    val outputWidth: Int = 512,
    val outputHeight: Int = 512,
    val samples: Int = 1,
    val steps: Int = 50,
    val cfgScale: Float = 7.5f,
    val autoComplete: Boolean = false,
    val engine: SDEngine
) {
    /**
     * Only an exactly empty prompt counts; whitespace passes.
     */
    fun isTextPromptEmpty() = textPrompt.isEmpty()
}
