package com.ixlevia.text2image.data.remote

/**
 * Stability AI upscale engines.
 * Each entry carries the id used in the request URL.
 */
enum class SAIUpscaleEngine(val id: String) {
    /**
     * The id is one URL path segment, placed before image-to-image/upscale.
     */
    EsrganV1X2Plus("esrgan-v1-x2plus")
}
