/*
 * Bundles image-to-image request settings; the source image may come as a Bitmap or a path, and
 * both are nullable.
 */
package com.ixlevia.text2image.domain.model

import android.graphics.Bitmap
import com.ixlevia.text2image.data.remote.SDEngine

data class Image2ImageInput(
    val bitmap: Bitmap?,
    val imagePath: String?,
    val textPrompt: String,
    val negativeTextPrompt: String,
    val imageStrength: Float,
    val samples: Int = 1,
    val cfgScale: Float = 7.5f,
    val seed: String = "-1",
    val engine: SDEngine = SDEngine.Standard
) {
    /**
     * A prompt of only whitespace does not count as empty.
     */
    fun isTextPromptEmpty() = textPrompt.isEmpty()
}
